package com.devlomi.fireapp.job;

import com.devlomi.fireapp.utils.RealmHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

/**
 * Deletes a local status 24 hours after it is scheduled.
 */
public class DeleteStatusJob extends Job {

  public static void schedule(String uid, String statusId) {
    PersistableBundleCompat persistableBundle = new PersistableBundleCompat();
    persistableBundle.b("uid", uid);
    persistableBundle.b("extra-status-id", statusId);

    JobRequest.Builder builder = new JobRequest.Builder("delete-status-tag");
    builder.a(TimeUnit.HOURS.toMillis(24));
    builder.setExtras(persistableBundle);
    builder.a().D();
  }

  @Override
  protected Job.Result onRunJob(Job.Params params) {
    // A missing extra gives an empty string, and deleteStatus is still called with it.
    String uid = params.a().a("uid", "");
    String statusId = params.a().a("extra-status-id", "");

    RealmHelper.getInstance().deleteStatus(uid, statusId);

    return Job.Result.SUCCESS;
  }
}
