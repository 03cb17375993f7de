/*
 * Gives the job library a job instance for each known tag string; the tags must match the ones
 * used in each job's schedule method.
 */
package com.devlomi.fireapp.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

  @Override
  public Job create(String tagId) {
    switch (tagId) {
      case "set-status-seen-tag":
        return new SetStatusSeenJob();
      case "delete-status-tag":
        return new DeleteStatusJob();
      case "sync-contacts-tag":
        return new PeriodicContactsSyncJob();
      case "backup-messages":
        return new BackupMessagesJob();
      // Unknown tags get null.
      default:
        return null;
    }
  }
}
