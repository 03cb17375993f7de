// Stand-in for Firebase Authentication: the signed-in account comes from the system properties fireapp.uid and
// fireapp.phone; nobody is signed in when fireapp.uid is unset.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("fireapp.uid");
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        return new FirebaseUser(uid, System.getProperty("fireapp.phone"));
    }
}
