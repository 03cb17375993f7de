/*
 * Syncs contacts as a one-off persisted platform job once a network is available. It then tells
 * listeners and records in preferences that contacts are synced.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.shared.bus.events.ContactsSyncedEvent;

import com.devlomi.fireapp.utils.ContactsSyncer;
import com.devlomi.fireapp.utils.JobSchedulerSingleton;
import com.devlomi.fireapp.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

public class SyncContactsJob extends JobService {


    public static void schedule(Context context) {
        ComponentName mServiceComponent = new ComponentName(context, SyncContactsJob.class);

        // The fixed id -3 makes a repeated schedule replace a pending sync rather than queue
        // another one; a 1 ms latency lets it run as soon as a network exists.
        JobInfo.Builder builder = new JobInfo.Builder(
                -3,
                mServiceComponent)
                .setMinimumLatency(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobInfo jobInfo = builder.build();
        JobSchedulerSingleton.getInstance().schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        ContactsSyncer.syncContacts(this, new ContactsSyncer.OnSyncFinishedCallback() {
            @Override
            public void onSyncFinished() {
                EventBus.getDefault().post(new ContactsSyncedEvent());
                PrefsUtils.setContactsSynced(true);
                // Always finishes without a reschedule, since the sync callback reports no
                // failure.
                jobFinished(jobParameters,false);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // true asks for a reschedule if the system stops the sync early.
        return true;
    }
}
