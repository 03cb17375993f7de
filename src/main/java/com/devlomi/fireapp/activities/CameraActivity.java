/*
 * Launches the system camera for a photo or a video, or the Matisse picker, depending on the
 * button tapped. onActivityResult tells the three apart by request code. It saves a photo's
 * returned bitmap as a JPEG, or copies a recorded video, into a cache subfolder and finishes with
 * that file's path under "path_result". Picker results are passed back unchanged. A cancelled or
 * failed step leaves the activity open with no result set.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.paki.fireapp.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or a video with the device camera, or picks media, and finishes with result code
 * 101 (photo path), 102 (video path) or 104 (the picker's result for Matisse.obtainPathResult).
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Request codes used only inside this activity to route onActivityResult; they are separate
     * from the result codes 101, 102 and 104 sent back to the caller.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_PICK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap in the
                // "data" extra, which onActivityResult saves.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            }
        });
        findViewById(R.id.btn_record_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The platform reads this limit in seconds, so recording stops at 30 s.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                startActivityForResult(intent, REQUEST_VIDEO);
            }
        });
        View pickButton = findViewById(R.id.btn_pick_media);
        // The pick button is shown only when the caller sets this boolean extra to true; the
        // default is hidden.
        pickButton.setVisibility(getIntent().getBooleanExtra("camera-view-show-pick-image", false) ? View.VISIBLE : View.GONE);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matisse.from(CameraActivity.this).forResult(REQUEST_PICK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one with no Intent, returns without a result, so the user can
        // try again on the same screen.
        if (resultCode != RESULT_OK || data == null) return;
        try {
            if (requestCode == REQUEST_PHOTO) {
                // The bitmap from the "data" extra is written as a JPEG at quality 90 into a new
                // cache file.
                File file = newFile(".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                finishWithPath(101, file);
            } else if (requestCode == REQUEST_VIDEO) {
                // The recorded video is read through its content Uri and copied into a new .mp4
                // cache file, whose path is returned.
                finishWithPath(102, copy(data.getData(), newFile(".mp4")));
            } else if (requestCode == REQUEST_PICK) {
                // The picker's Intent is forwarded as is with code 104, so the caller parses it
                // itself.
                setResult(104, data);
                finish();
            }
        } catch (IOException e) {
            // A write or copy failure is only logged; no result is set and the activity stays
            // open.
            e.printStackTrace();
        }
    }

    /**
     * Creates cache/camera if needed; mkdirs just returns false when it already exists. Names the
     * file with the current time in milliseconds plus the extension, e.g. "<millis>.jpg".
     */
    private File newFile(String extension) {
        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + extension);
    }

    /**
     * Streams the content in 8 KB chunks until read returns 0 or -1; try-with-resources closes
     * both streams even when a read or write fails.
     */
    private File copy(Uri uri, File file) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Puts the file's path, which lies under the app's cache directory, in "path_result" and
     * closes the activity with the given code.
     */
    private void finishWithPath(int resultCode, File file) {
        Intent result = new Intent();
        result.putExtra("path_result", file.getPath());
        setResult(resultCode, result);
        finish();
    }
}
