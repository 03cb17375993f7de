/*
 * A Service with no behaviour of its own: binding returns null, and starting it uses the default
 * Service handling.
 */
package com.devlomi.fireapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InternetConnectedListener extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
