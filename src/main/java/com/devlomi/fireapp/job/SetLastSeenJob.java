/*
 * Keeps the user's online or last-seen presence in line with whether the app is in the foreground,
 * checked by a periodic, persisted job that needs a network.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.devlomi.fireapp.model.constants.LastSeenState;
import com.devlomi.fireapp.utils.JobSchedulerSingleton;
import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.SessionUtils;

import java.util.concurrent.TimeUnit;

public class SetLastSeenJob extends JobService {


  public static void schedule(Context context) {
    ComponentName componentName = new ComponentName(context, SetLastSeenJob.class);
    JobInfo.Builder builder = new JobInfo.Builder(-5, componentName)
        .setPersisted(true)
        .setPeriodic(TimeUnit.MINUTES.toMillis(5))
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
    JobSchedulerSingleton.getInstance().schedule(builder.build());
  }

  @Override
  public boolean onStartJob(JobParameters jobParameters) {
    int lastLastSeenState = PrefsUtils.getLastSeenState();

    // Writes only when the stored state differs. In the foreground with a stored LAST_SEEN state
    // it calls setOnline; when the stored state already matches, nothing is sent.
    if (MyApp.isAppInForeground() && lastLastSeenState != LastSeenState.ONLINE) {
      SessionUtils.setOnline();
    } else if (!MyApp.isAppInForeground() && lastLastSeenState != LastSeenState.LAST_SEEN) {
      SessionUtils.setLastSeen();
    }
    // false means the job is done when this method returns, so no jobFinished call is needed.
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    return false;
  }
}
