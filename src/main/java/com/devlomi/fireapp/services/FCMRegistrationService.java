/*
 * A started service that passes the current token to SaveTokenJob.schedule on each start request
 * and then stops itself.
 */
package com.devlomi.fireapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.devlomi.fireapp.job.SaveTokenJob;
import com.google.firebase.iid.FirebaseInstanceId;

// Hands the messaging token of this install to SaveTokenJob.
public class FCMRegistrationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SaveTokenJob.schedule(this, FirebaseInstanceId.getInstance().getToken());
        // stopSelf(startId) stops the service only if no later start request has arrived since
        // this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
