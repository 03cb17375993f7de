/*
 * Application entry point. It keeps the app context in a static field, starts Realm and the job
 * manager with the app's job creator, and holds one foreground flag set by activityResumed and
 * activityPaused.
 */
package com.devlomi.fireapp.utils;

import android.app.Application;
import android.content.Context;

import com.devlomi.fireapp.job.AppJobCreator;
import com.evernote.android.job.JobManager;

import io.realm.Realm;

public class MyApp extends Application {

    private static Context context;
    /**
     * This is a single flag, not a count, so the last paused or resumed call wins.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Realm.init(this);
        JobManager.create(this).addJobCreator(new AppJobCreator());
    }

    public static Context getAppContext() {
        return context;
    }

    public static boolean isAppInForeground() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
