// Stand-in for Google Play services Tasks: called on the main thread when a task finishes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
