package com.devlomi.fireapp.utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GroupUtils {

    public interface GroupCallback {
        void onConfirmed(boolean isConfirmed);
    }

    /**
     * Removes the user from the group's members in the database; the callback tells whether the
     * database confirmed it.
     */
    public static void exitGroup(String groupId, String uid, final GroupCallback callback) {
        FireConstants.groupsRef.child(groupId).child("users").child(uid).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        callback.onConfirmed(task.isSuccessful());
                    }
                });
    }
}
