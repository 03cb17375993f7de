// Stand-in for Firebase Realtime Database: receives the data at a location (or query) when it is read or changes.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
