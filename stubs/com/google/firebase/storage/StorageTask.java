// Stand-in for Firebase Storage: a transfer that runs on a worker thread, reports progress and completes on
// the main looper, and can be cancelled while in progress.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class StorageTask<T> extends Task<T> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "firebase-storage");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TaskCompletionSource<T> source = new TaskCompletionSource<>();
    private final Task<T> task = source.getTask();
    private volatile boolean cancelRequested;
    private final List<OnProgressListener<? super T>> progressListeners = new CopyOnWriteArrayList<>();

    StorageTask() {
    }

    // Does the transfer on the worker thread and returns the final snapshot.
    abstract T run() throws IOException;

    abstract T snapshot(long transferred, long total);

    void start() {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = StorageTask.this.run();
                } catch (Exception e) {
                    error = e;
                }
                final T finalResult = result;
                final Exception finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            source.setException(finalError);
                        } else {
                            source.setResult(finalResult);
                        }
                    }
                });
            }
        });
    }

    // Copies in chunks, reporting progress after each and stopping when cancelled.
    void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long transferred = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (cancelRequested) {
                // Cancelling fails the task with this CancellationException, checked only after
                // the next chunk has been read; the real SDK fails a cancelled task with a
                // StorageException whose code is ERROR_CANCELED.
                throw new CancellationException("The operation was cancelled.");
            }
            out.write(buffer, 0, n);
            transferred += n;
            progress(snapshot(transferred, total));
        }
    }

    private void progress(final T value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isComplete()) {
                    for (OnProgressListener<? super T> listener : progressListeners) {
                        listener.onProgress(value);
                    }
                }
            }
        });
    }

    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        progressListeners.add(listener);
        return this;
    }

    public boolean cancel() {
        if (task.isComplete()) {
            return false;
        }
        cancelRequested = true;
        return true;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public T getResult() {
        return task.getResult();
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public StorageTask<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> ignored) {
                listener.onComplete(StorageTask.this);
            }
        });
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }
}
