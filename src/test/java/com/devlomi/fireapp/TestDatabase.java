/*
 * Turns the database's asynchronous single-value read into a plain return value for tests. The
 * listener writes the snapshot value into a one-element array, and idling the main looper delivers
 * that callback before read returns. The result is null when the location holds no data or the
 * read is cancelled.
 */
package com.devlomi.fireapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/** Reads a value from the database stand-in for assertions, delivering its callback on the main looper. */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static Object read(DatabaseReference ref) {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
