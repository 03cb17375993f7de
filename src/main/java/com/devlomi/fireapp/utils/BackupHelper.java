/*
 * Serializes every message from RealmHelper to JSON with Gson on the calling thread, then reports
 * whether it succeeded to the listener, if one was given.
 */
package com.devlomi.fireapp.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// Writes every stored message as JSON to messages-backup.json in the app's files dir.
public class BackupHelper {

    public interface OnBackupFinishedListener {
        void onBackupFinished(boolean success);
    }

    private final OnBackupFinishedListener listener;

    // The listener may be null.
    public BackupHelper(OnBackupFinishedListener listener) {
        this.listener = listener;
    }

    public void backup() {
        File file = new File(MyApp.getAppContext().getFilesDir(), "messages-backup.json");
        boolean success = true;
        // Opening the stream overwrites any earlier backup. try-with-resources closes the writer
        // even on failure, and an IOException from opening, writing or closing marks the backup as
        // failed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(new ArrayList<>(RealmHelper.getInstance().getAllMessages()), writer);
        } catch (IOException e) {
            success = false;
        }
        // The listener hears about failures as well as successes. A RuntimeException thrown by
        // Gson or RealmHelper is not caught, so it leaves the method without calling the listener.
        if (listener != null) {
            listener.onBackupFinished(success);
        }
    }
}
