/*
 * Base activity that serves as a coroutine scope tied to its lifecycle. onCreate makes a fresh
 * Job, and that Job joined with the main dispatcher is the context for coroutines it launches.
 * onDestroy cancels the Job, so those coroutines stop with the activity.
 */
package com.devlomi.fireapp.activities.placespicker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public abstract class CoroutineScopedActivity extends AppCompatActivity implements CoroutineScope {
    private Job job;
    @Override
    public CoroutineContext getCoroutineContext() {
        Job job = this.job;
        // Reading the context before onCreate has set the job throws here instead of returning a
        // context.
        if (job == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        return job.plus(Dispatchers.getMain());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.job = JobKt.Job(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Job job = this.job;
        if (job == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        job.cancel(null);
    }
}
