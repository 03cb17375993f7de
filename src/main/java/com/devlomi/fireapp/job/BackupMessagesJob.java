/*
 * Runs a message backup once a day through the job library's daily scheduling.
 */
package com.devlomi.fireapp.job;

import com.devlomi.fireapp.utils.BackupHelper;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class BackupMessagesJob extends DailyJob {

    public static void schedule() {
        JobRequest.Builder builder = new JobRequest.Builder("backup-messages");
        // The window is 2 to 3 hours after midnight, because DailyJob measures both bounds from
        // the start of the day.
        DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(2), TimeUnit.HOURS.toMillis(3));
    }


    @Override
    protected DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
        new BackupHelper(null).backup();

        return DailyJob.DailyJobResult.SUCCESS;
    }
}
