/*
 * Deletes a status from the local Realm store one day after it is scheduled; the owner uid and the
 * status id travel in the job extras.
 */
package com.devlomi.fireapp.job;

import com.devlomi.fireapp.utils.RealmHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

public class DeleteStatusJob extends Job {

  public static void schedule(String uid, String statusId) {
    PersistableBundleCompat persistableBundle = new PersistableBundleCompat();
    persistableBundle.putString("uid", uid);
    persistableBundle.putString("extra-status-id", statusId);

    JobRequest.Builder builder = new JobRequest.Builder("delete-status-tag");
    // setExact with 24 hours in milliseconds (86,400,000) runs the job once at that delay.
    builder.setExact(TimeUnit.HOURS.toMillis(24));
    builder.setExtras(persistableBundle);
    builder.build().schedule();
  }

  @Override
  protected Job.Result onRunJob(Job.Params params) {
    String uid = params.getExtras().getString("uid", "");
    String statusId = params.getExtras().getString("extra-status-id", "");

    RealmHelper.getInstance().deleteStatus(uid, statusId);

    // Reports success whatever deleteStatus did, so the job is not retried.
    return Job.Result.SUCCESS;
  }
}
