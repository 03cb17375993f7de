package com.devlomi.fireapp.utils;

import com.bumptech.glide.Glide;

/**
 * Frees what the main screen holds only while it is shown.
 */
public class LifecycleHelper {

    /**
     * Drops the decoded images kept in memory; they are loaded again when needed.
     */
    public void release() {
        Glide.get(MyApp.getAppContext()).clearMemory();
    }
}
