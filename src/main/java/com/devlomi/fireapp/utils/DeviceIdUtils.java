package com.devlomi.fireapp.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
