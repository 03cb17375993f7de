/*
 * A Service that sets a running flag in PrefsUtils on each start and clears it in onDestroy.
 * START_STICKY asks the system to recreate it after a kill, which sets the flag again. onDestroy
 * is skipped when the process itself is killed, so the flag can remain true.
 */
package com.devlomi.fireapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.devlomi.fireapp.utils.PrefsUtils;

// Records in PrefsUtils whether it is running, so it is started once.
public class CallingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefsUtils.setCallingServiceStarted(true);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PrefsUtils.setCallingServiceStarted(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
