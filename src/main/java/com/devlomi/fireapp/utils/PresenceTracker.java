package com.devlomi.fireapp.utils;

import android.os.Handler;
import android.os.Looper;

import com.devlomi.fireapp.model.constants.LastSeenState;

/**
 * Keeps the signed-in user's presence in step with the screens: online when one resumes, last
 * seen once the app has stayed in the background for a moment (so moving between screens writes
 * nothing).
 */
public class PresenceTracker {
    private static final long BACKGROUND_DELAY = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable lastSeenCheck = new Runnable() {
        @Override
        public void run() {
            if (!MyApp.isAppInForeground() && PrefsUtils.getLastSeenState() != LastSeenState.LAST_SEEN) {
                SessionUtils.setLastSeen();
            }
        }
    };

    public void onResume() {
        handler.removeCallbacks(lastSeenCheck);
        if (PrefsUtils.getLastSeenState() != LastSeenState.ONLINE) {
            SessionUtils.setOnline();
        }
    }

    public void onPause() {
        handler.postDelayed(lastSeenCheck, BACKGROUND_DELAY);
    }
}
