// Stand-in for Google Play services Tasks: called on the main thread when a task succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
