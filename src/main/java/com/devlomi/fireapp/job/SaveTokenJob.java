/*
 * Saves a messaging token as a persisted platform job that runs once a network is available.
 * schedule puts the token in the extras, and onStartJob reads it back. saveToken then either
 * finishes at once when a token is already saved, or hands the token to TokenSaver, whose callback
 * ends the job.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.devlomi.fireapp.utils.JobSchedulerSingleton;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.TokenSaver;

public class SaveTokenJob extends JobService {

    private void saveToken(final JobParameters jobParameters, String token) {
        if(PrefsUtils.isTokenSaved()){
            jobFinished(jobParameters,false);
            return;
        }

        TokenSaver tokenSaver = new TokenSaver(new TokenSaver.OnTokenSaveCallback() {
            @Override
            public void onTokenSaved(boolean isSuccessful) {
                // A failed save asks the scheduler to retry.
                jobFinished(jobParameters, !isSuccessful);
            }
        });

        tokenSaver.save(token);
    }

    public static void schedule(Context context, String token) {
        ComponentName mServiceComponent = new ComponentName(context, SaveTokenJob.class);

        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString("fcm-token", token);

        // The fixed id -6 means scheduling again replaces any pending token job, so only the
        // latest token is kept.
        JobInfo.Builder builder = new JobInfo.Builder(
                -6,
                mServiceComponent)
                .setMinimumLatency(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(persistableBundle);

        JobInfo jobInfo = builder.build();
        JobSchedulerSingleton.getInstance().schedule(jobInfo);
    }


    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        PersistableBundle persistableBundle = jobParameters.getExtras();
        String token = persistableBundle.getString("fcm-token");
        saveToken(jobParameters,token);
        // true keeps the job running until TokenSaver's callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // true asks for a reschedule if the system stops the job early.
        return true;
    }
}
