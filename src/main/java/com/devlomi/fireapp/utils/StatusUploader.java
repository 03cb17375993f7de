/*
 * Each upload first builds the local Status and then chains its remote steps. For media, the file
 * is uploaded, then its download URL is fetched, then the entry is written. Each step runs only if
 * the previous one succeeded, and any failure reports false and stops. The callback gets exactly
 * one result per call. The status is saved locally, and its deletion is scheduled, only after the
 * database write succeeds.
 */
package com.devlomi.fireapp.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.devlomi.fireapp.job.DeleteStatusJob;
import com.devlomi.fireapp.model.TextStatus;
import com.devlomi.fireapp.model.realms.Status;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes the signed-in user's statuses. An image or video goes to storage under
 * status/<uid>/, its entry (type, content url, thumb, time) to status/<uid>/<statusId>; a text
 * status to textStatus/<uid>/<statusId>. Once written it is stored locally and its deletion is
 * scheduled for 24 hours later.
 */
public class StatusUploader {

    public interface UploadCallback {
        void onResult(boolean success);
    }

    public static void upload(String path, int type, boolean isVideo, UploadCallback callback) {
        String uid = SessionUtils.getUid();
        // push makes a unique key on the device without a network round trip. That one key is the
        // status id, the database key and the storage file name, so a video's file is named like
        // "<key>.mp4".
        DatabaseReference ref = FireConstants.statusRef.child(uid).push();
        StorageReference fileRef = FirebaseStorage.getInstance().getReference("status").child(uid)
                .child(ref.getKey() + "." + MediaUtils.getFileExtension(path));

        Status status = new Status();
        status.setStatusId(ref.getKey());
        status.setType(type);
        status.setLocalPath(path);
        // The time comes from the device clock, not the server. The same value is written remotely
        // and used by saveStatus to order the user's statuses.
        status.setTimestamp(System.currentTimeMillis());
        if (isVideo) {
            // Only a video gets a duration. An image entry still writes whatever duration the new
            // Status holds.
            status.setDuration(MediaUtils.getMediaDuration(MyApp.getAppContext(), path));
            // A video's thumb is built from a frame and scaled down here. An image's thumb is
            // built from its file by Base64Utils.
            status.setThumbImg(encodeThumb(Base64Utils.getVideoFrame(path)));
        } else {
            status.setThumbImg(Base64Utils.encodeThumb(path));
        }

        // The file goes up before any database write, so an entry is only written once its content
        // URL exists.
        fileRef.putFile(Uri.fromFile(new File(path))).addOnCompleteListener(uploadTask -> {
            if (!uploadTask.isSuccessful()) {
                callback.onResult(false);
                return;
            }
            fileRef.getDownloadUrl().addOnCompleteListener(urlTask -> {
                if (!urlTask.isSuccessful()) {
                    callback.onResult(false);
                    return;
                }
                // The URL is also kept on the local Status, so the stored copy points to the same
                // content as the remote entry.
                status.setContent(urlTask.getResult().toString());
                Map<String, Object> value = new HashMap<>();
                value.put("type", type);
                value.put("content", status.getContent());
                value.put("thumbImg", status.getThumbImg());
                value.put("duration", status.getDuration());
                value.put("timestamp", status.getTimestamp());
                save(ref, value, uid, status, callback);
            });
        });
    }

    public static void upload(TextStatus textStatus, UploadCallback callback) {
        String uid = SessionUtils.getUid();
        DatabaseReference ref = FireConstants.textStatus.child(uid).push();
        textStatus.setStatusId(ref.getKey());
        textStatus.setTimestamp(System.currentTimeMillis());

        Status status = new Status();
        status.setStatusId(ref.getKey());
        // The same type number goes into the local Status and the remote entry, so both must be
        // changed together.
        status.setType(3);
        status.setTimestamp(textStatus.getTimestamp());
        status.setTextStatus(textStatus);

        Map<String, Object> value = new HashMap<>();
        value.put("type", 3);
        value.put("text", textStatus.getText());
        value.put("backgroundColor", textStatus.getBackgroundColor());
        value.put("fontName", textStatus.getFontName());
        value.put("timestamp", status.getTimestamp());
        save(ref, value, uid, status, callback);
    }

    /**
     * When the write fails, nothing is stored locally and no deletion job is scheduled. The
     * callback just gets false.
     */
    private static void save(DatabaseReference ref, Map<String, Object> value, String uid, Status status, UploadCallback callback) {
        ref.setValue(value).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                RealmHelper.getInstance().saveStatus(uid, status);
                DeleteStatusJob.schedule(uid, status.getStatusId());
            }
            callback.onResult(task.isSuccessful());
        });
    }

    // A small base64 JPEG of a video frame; null when no frame could be read.
    private static String encodeThumb(Bitmap frame) {
        if (frame == null) return null;
        // This shrinks the longest side to 100 px and never enlarges. For example, a 1920x1080
        // frame gives a scale of about 0.052 and a 100x56 thumb, while an 80x60 frame stays at
        // scale 1.
        float scale = Math.min(1f, 100f / Math.max(frame.getWidth(), frame.getHeight()));
        // The max(1, …) keeps very thin frames at least one pixel wide: for 4000x10, the height 10
        // × 0.025 = 0.25 rounds to 0 and becomes 1.
        Bitmap thumb = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 50, out);
        // NO_WRAP produces one unbroken string with no line breaks, ready to store as a single
        // field.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
