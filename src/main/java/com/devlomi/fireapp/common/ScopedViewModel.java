/*
 * Base view model whose coroutines run in the context given to the constructor, combined with one
 * job that the view model owns, so clearing the view model cancels them all.
 */
package com.devlomi.fireapp.common;

import android.arch.lifecycle.ViewModel;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public abstract class ScopedViewModel extends ViewModel implements CoroutineScope {

    private Job job;

    private final CoroutineContext uiContext;

    public ScopedViewModel(final CoroutineContext uiContext) {
        super();
        this.uiContext = uiContext;
        job = JobKt.Job(null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Adding the job makes it the parent of every coroutine started in this scope.
        return uiContext.plus(job);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels every coroutine launched from this view model, so none outlive it.
        job.cancel(null);
    }
}
