// Stand-in for Firebase Storage: a path in the storage folder, for upload, download, URL and delete.
package com.google.firebase.storage;

import android.net.Uri;

import com.devlomi.fireapp.utils.MyApp;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * An empty pathString returns this same path here, whereas Firebase throws
     * IllegalArgumentException; empty segments are dropped, so "a//b/" under "x" gives "x/a/b".
     */
    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                out.append(out.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, out.toString());
    }

    File file() {
        return storage.fileFor(path);
    }

    public UploadTask putFile(Uri uri) {
        try {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                File source = new File(uri.getPath());
                return new UploadTask(this, new FileInputStream(source), source.length());
            }
            InputStream in = MyApp.getAppContext().getContentResolver().openInputStream(uri);
            return new UploadTask(this, in, -1);
        } catch (FileNotFoundException e) {
            return new UploadTask(this, new FailingStream(e), -1);
        }
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location /" + path));
        }
        return source.getTask();
    }

    // Lets an unreadable source fail the upload on its worker thread, as a task failure.
    private static final class FailingStream extends InputStream {
        private final FileNotFoundException cause;

        FailingStream(FileNotFoundException cause) {
            this.cause = cause;
        }

        @Override
        public int read() throws FileNotFoundException {
            throw cause;
        }

        @Override
        public int read(byte[] b, int off, int len) throws FileNotFoundException {
            throw cause;
        }
    }
}
