package com.devlomi.fireapp.common;

import android.support.v7.app.AppCompatActivity;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Activity whose coroutines run on the main dispatcher and are tied to the
 * activity's own job.
 */
public class ScopedActivity extends AppCompatActivity implements CoroutineScope {

    private final Job job = JobKt.Job(null);

    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getMain().plus(job);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling after super.onDestroy() stops every coroutine still running in this scope, so
        // none touches the destroyed activity.
        job.cancel(null);
    }
}
