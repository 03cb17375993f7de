package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.fireapp.utils.PresenceTracker;

public abstract class LockAwareActivity extends AppCompatActivity {
    private PresenceTracker lockHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lockHelper exists only when shouldLock() was true here, so shouldLock() must return the
        // same answer for the whole lifecycle or onPause and onResume dereference null.
        if (shouldLock()) {
            lockHelper = new PresenceTracker();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldLock()) {
            lockHelper.onPause();
            MyApp.activityPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLock()) {
            lockHelper.onResume();
            MyApp.activityResumed();
        }
    }

    public abstract boolean shouldLock();
}
