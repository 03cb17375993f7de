/*
 * Reads a user record once from users/<uid> and saves it in the local store. fetch reports whether
 * a record was found and saved. saveUser merges the record with the stored user before saving,
 * keeping the user's local photo file.
 */
package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class UserDataFetcher {

    public interface OnFetchCallback {
        void onFetchFinished(boolean success);
    }

    // Stores the record users/<uid> as the local user; a missing record is a failure.
    public static void fetch(String uid, final OnFetchCallback callback) {
        FireConstants.usersRef.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // saveUser reads fields from the mapped user, so it is called only when a record
                // exists. A missing record skips saving, and the callback reports false.
                if (snapshot.exists()) {
                    saveUser(snapshot, null);
                }
                callback.onFetchFinished(snapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onFetchFinished(false);
            }
        });
    }

    // Stores a users/<uid> record, named userName when it is given; the local photo file stays.
    static void saveUser(DataSnapshot record, String userName) {
        User user = record.getValue(User.class);
        // The uid is taken from the snapshot key, so the saved user always matches the path it was
        // read from.
        user.setUid(record.getKey());
        if (userName != null) {
            user.setUserName(userName);
        }
        User stored = RealmHelper.getInstance().getUser(user.getUid());
        if (stored != null) {
            // The local photo path exists only on this device. Without copying it over, the save
            // (copy-or-update) would replace it with whatever the remote record holds.
            user.setUserLocalPhoto(stored.getUserLocalPhoto());
        }
        RealmHelper.getInstance().save(user);
    }
}
