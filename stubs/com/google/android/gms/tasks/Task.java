// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): a pending or finished result.
package com.google.android.gms.tasks;

public abstract class Task<T> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);

    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);
}
