/*
 * Looks up the system JobScheduler through MyApp's application context on every call; nothing is
 * cached.
 */
package com.devlomi.fireapp.utils;

import android.app.job.JobScheduler;
import android.content.Context;

public class JobSchedulerSingleton {

    public static JobScheduler getInstance() {
        return (JobScheduler) MyApp.getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
