package com.devlomi.fireapp.utils;

import com.google.firebase.iid.FirebaseInstanceId;

// Writes the messaging token to users/<uid>/token.
public class TokenSaver {

    public interface OnTokenSaveCallback {
        void onTokenSaved(boolean isSuccessful);
    }

    private final OnTokenSaveCallback callback;

    public TokenSaver(OnTokenSaveCallback callback) {
        this.callback = callback;
    }

    // A null token means the current one of this install. Nobody signed in is a failure.
    public void save(String token) {
        String uid = SessionUtils.getUid();
        if (uid == null) {
            callback.onTokenSaved(false);
            return;
        }
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        FireConstants.usersRef.child(uid).child("token").setValue(token).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                PrefsUtils.setTokenSaved(true);
            }
            callback.onTokenSaved(task.isSuccessful());
        });
    }
}
