package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.fireapp.utils.PresenceTracker;

public abstract class LockAwareActivity extends AppCompatActivity {
    private PresenceTracker presenceTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // presenceTracker exists only when shouldLock() was true here, so shouldLock() must
        // return the same answer for the whole lifecycle or onPause and onResume dereference null.
        if (shouldLock()) {
            presenceTracker = new PresenceTracker();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldLock()) {
            presenceTracker.onPause();
            MyApp.activityPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLock()) {
            presenceTracker.onResume();
            MyApp.activityResumed();
        }
    }

    public abstract boolean shouldLock();
}
