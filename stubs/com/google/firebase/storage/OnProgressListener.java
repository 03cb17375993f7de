// Stand-in for Firebase Storage: told on the main thread how far a transfer has got.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
