/*
 * Marks someone's status as seen by the current user in Firebase, then records locally that the
 * seen mark was sent. schedule packs the status owner's uid and the status id into the extras for
 * the job library, and onRunJob builds the path from them.
 */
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
    persistableBundle.putString("uid", uid);
    persistableBundle.putString("extra-status-id", statusId);

    JobRequest.Builder builder = new JobRequest.Builder("set-status-seen-tag");
    // Runs between 30 and 40 seconds after scheduling; a reschedule waits 5 seconds at first, and
    // the wait grows exponentially.
    builder.setExecutionWindow(30000L, 40000L);
    builder.setBackoffCriteria(5000L, JobRequest.BackoffPolicy.EXPONENTIAL);
    builder.setRequiresCharging(false);
    builder.setRequiresDeviceIdle(false);
    builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
    builder.setExtras(persistableBundle);
    // The job runs only once its requirements, here a connected network, are met.
    builder.setRequirementsEnforced(true);
    builder.build().schedule();
  }

  @Override
  protected Job.Result onRunJob(Job.Params params) {
    String uid = params.getExtras().getString("uid", "");
    final String statusId = params.getExtras().getString("extra-status-id", "");

    // Writes true at statusSeenRef/uid/statusId/currentUid, keyed by the viewer's own uid.
    FireConstants.statusSeenRef.child(uid).child(statusId).child(SessionUtils.getUid()).setValue(true)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
              RealmHelper.getInstance().setStatusSeenSent(statusId);
            }
          }
        });

    // Returns before the write completes; the local flag is set later by the listener, and only on
    // success.
    return Job.Result.SUCCESS;
  }
}
