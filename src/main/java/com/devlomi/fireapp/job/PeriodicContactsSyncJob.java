/*
 * Syncs device contacts once a day through the job library's daily scheduling.
 */
package com.devlomi.fireapp.job;

import com.devlomi.fireapp.utils.ContactsSyncer;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class PeriodicContactsSyncJob extends DailyJob {

  public static void schedule() {
    JobRequest.Builder builder = new JobRequest.Builder("sync-contacts-tag");
    // Runs in a window between 1 and 6 hours after midnight.
    DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(6));
  }

  @Override
  protected DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
    // Passes no completion callback and reports success at once.
    ContactsSyncer.syncContacts(getContext(), null);
    return DailyJob.DailyJobResult.SUCCESS;
  }
}
