// Stand-in for Firebase Storage: stores a file or bytes at a storage location.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final InputStream in;
    private final long total;

    UploadTask(StorageReference reference, InputStream in, long total) {
        this.reference = reference;
        this.in = in;
        this.total = total;
        start();
    }

    @Override
    TaskSnapshot run() throws IOException {
        File target = reference.file();
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        try (InputStream input = in; OutputStream out = new FileOutputStream(part)) {
            copy(input, out, total);
        } catch (RuntimeException | IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(target)) {
            throw new IOException("Could not store " + target);
        }
        return new TaskSnapshot(target.length(), target.length());
    }

    @Override
    TaskSnapshot snapshot(long transferred, long total) {
        return new TaskSnapshot(transferred, total);
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
