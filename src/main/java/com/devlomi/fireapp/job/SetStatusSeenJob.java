package com.devlomi.fireapp.job;

import com.devlomi.fireapp.utils.FireConstants;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.SessionUtils;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SetStatusSeenJob extends Job {


  public static void schedule(String uid, String statusId) {
    PersistableBundleCompat persistableBundle = new PersistableBundleCompat();
    persistableBundle.b("uid", uid);
    persistableBundle.b("extra-status-id", statusId);

    JobRequest.Builder builder = new JobRequest.Builder("set-status-seen-tag");
    // Runs between 30 and 40 seconds from now, and retries with exponential backoff starting at 5
    // s.
    builder.a(30000L, 40000L);
    builder.setBackoffCriteria(5000L, JobRequest.BackoffPolicy.EXPONENTIAL);
    builder.b(false);
    builder.c(false);
    builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
    builder.setExtras(persistableBundle);
    // The job needs a connected network and its extras are saved with it.
    builder.a(true);
    builder.a().D();
  }

  @Override
  protected Job.Result onRunJob(Job.Params params) {
    String uid = params.a().a("uid", "");
    final String statusId = params.a().a("extra-status-id", "");

    // The write is started but not awaited, so the job reports success even if the write later
    // fails. setStatusSeenSent is then never called, and nothing retries it.
    FireConstants.statusSeenRef.b(uid).b(statusId).b(SessionUtils.getUid()).a(true)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (task.e()) {
              RealmHelper.getInstance().setStatusSeenSent(statusId);
            }
          }
        });

    return Job.Result.SUCCESS;
  }
}
