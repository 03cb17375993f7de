/*
 * Helpers for users and their photos. uploadPhoto chains four steps: the storage upload, fetching
 * the download URL, updating the record's photo and thumbImg, then the local updates. Each step
 * runs only after the previous one succeeds, and the listener gets exactly one result. The local
 * user and the cached own thumb change only once the remote write has succeeded.
 */
package com.devlomi.fireapp.utils;

import android.net.Uri;

import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserUtils {

    /**
     * This is a linear search that returns the first match, or null when no user has that uid.
     */
    public static User findUser(String uid, List<User> users) {
        for (User user : users) {
            if (user.getUid().equals(uid)) {
                return user;
            }
        }
        return null;
    }

    // Changes a group's photo.
    public static void uploadUserPhoto(String path, String groupId, SessionUtils.UploadListener listener) {
        uploadPhoto(path, groupId, FireConstants.groupsRef.child(groupId), listener);
    }

    /**
     * Stores the photo under profile_photos/<uid>/, then writes its download URL and a base64 thumb
     * to the record (photo, thumbImg) and keeps both, with the local path, on the local user.
     */
    static void uploadPhoto(final String path, final String uid, final DatabaseReference record, final SessionUtils.UploadListener listener) {
        final File file = new File(path);
        // The object is named after the local file name, so uploading a file with the same name
        // for the same uid replaces the earlier object.
        final StorageReference photoRef = FireConstants.profilePhotosStorageRef.child(uid).child(file.getName());
        photoRef.putFile(Uri.fromFile(file)).addOnCompleteListener(upload -> {
            if (!upload.isSuccessful()) {
                listener.onUploaded(false);
                return;
            }
            photoRef.getDownloadUrl().addOnCompleteListener(url -> {
                if (!url.isSuccessful()) {
                    listener.onUploaded(false);
                    return;
                }
                final String photo = url.getResult().toString();
                // The thumb is built from the local file after the upload, and the same string
                // goes to the record and the local user.
                final String thumb = Base64Utils.encodeThumb(path);
                Map<String, Object> update = new HashMap<>();
                update.put("photo", photo);
                update.put("thumbImg", thumb);
                // updateChildren changes only photo and thumbImg and leaves the record's other
                // fields as they are.
                record.updateChildren(update).addOnCompleteListener(write -> {
                    if (write.isSuccessful()) {
                        RealmHelper.getInstance().updateUserPhoto(uid, photo, thumb, path);
                        // Only when the record belongs to the signed-in user is the thumb also
                        // kept in preferences as their own.
                        if (uid.equals(SessionUtils.getUid())) {
                            PrefsUtils.setMyThumbImg(thumb);
                        }
                    }
                    listener.onUploaded(write.isSuccessful());
                });
            });
        });
    }
}
