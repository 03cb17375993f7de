// Stand-in for Google Play services Tasks: the producer side of a Task. Listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<T> {

    private final SourceTask<T> task = new SourceTask<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.finish(result, null);
    }

    public void setException(Exception e) {
        // A null exception is accepted here and leaves the task successful with a null result; the
        // library rejects null.
        task.finish(null, e);
    }

    private static final class SourceTask<T> extends Task<T> {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
        private boolean complete;
        private T result;
        private Exception exception;

        synchronized void finish(T result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            for (OnCompleteListener<T> listener : listeners) {
                deliver(listener);
            }
            listeners.clear();
        }

        private void deliver(final OnCompleteListener<T> listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(SourceTask.this);
                }
            });
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized T getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                // Failures are wrapped in a plain RuntimeException. The library throws its
                // RuntimeExecutionException subclass, so code catching that type catches nothing
                // here.
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            if (complete) {
                deliver(listener);
            } else {
                listeners.add(listener);
            }
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
            return addOnCompleteListener(new OnCompleteListener<T>() {
                @Override
                public void onComplete(Task<T> task) {
                    if (task.isSuccessful()) {
                        listener.onSuccess(task.getResult());
                    }
                }
            });
        }
    }
}
