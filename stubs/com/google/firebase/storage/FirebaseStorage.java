// Stand-in for Firebase Storage: files kept under <cacheDir>/firebase-storage/ of the app.
package com.google.firebase.storage;

import android.net.Uri;

import com.devlomi.fireapp.utils.MyApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    // Takes a download URL (a file:// URI under the storage folder) back to its reference.
    public StorageReference getReferenceFromUrl(String url) {
        String base = fileFor("").getPath() + "/";
        String path = Uri.parse(url).getPath();
        if (path == null || !path.startsWith(base)) {
            throw new IllegalArgumentException("Not a storage URL: " + url);
        }
        return getReference(path.substring(base.length()));
    }

    File fileFor(String path) {
        return new File(new File(MyApp.getAppContext().getCacheDir(), "firebase-storage"), path);
    }
}
