/*
 * Previews the image file whose path arrives in EXTRA_PATH, loaded by Glide. The send button
 * finishes with RESULT_OK and returns that same path, unchanged, under "EXTRA_EDITED_PATH".
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.paki.fireapp.R;

import java.io.File;

/**
 * Shows the image opened by MediaOpener; send returns its path as "EXTRA_EDITED_PATH".
 */
public class ImageEditorActivity extends AppCompatActivity {

    /**
     * Intent key under which callers pass the image's file path.
     */
    public static final String EXTRA_PATH = "extra-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        final String path = getIntent().getStringExtra(EXTRA_PATH);
        ImageView imageView = findViewById(R.id.image_editor_preview);
        Glide.with(this).load(new File(path)).into(imageView);

        findViewById(R.id.btn_send_edited_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The path returned is the one received; nothing is written to the file here.
                data.putExtra("EXTRA_EDITED_PATH", path);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
