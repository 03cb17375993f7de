package com.devlomi.fireapp.utils;

import android.app.Activity;
import android.content.Intent;

import com.devlomi.fireapp.activities.ImageEditorActivity;

/**
 * Opens a picked or captured image in the editor screen; the activity gets the edited path back
 * under request code 52.
 */
public class MediaOpener {

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageEditorActivity.class);
        intent.putExtra(ImageEditorActivity.EXTRA_PATH, path);
        activity.startActivityForResult(intent, 52);
    }
}
