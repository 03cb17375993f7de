/*
 * Loads the message named by the "messageId" and "chatId" extras from Realm. A video message gets
 * a VideoPlayerFragment in the media container and the image view is hidden. Any other type has
 * its local file loaded into the image view by Glide. As the fragment's VideoFragmentListener, the
 * activity hides its toolbar when the player's controls hide and shows it again with them.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import app.messenger.ui.interfaces.VideoFragmentListener;
import app.status.ui.VideoPlayerFragment;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.constants.MessageTypes;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.utils.RealmHelper;
import com.paki.fireapp.R;

import java.io.File;

/**
 * Full screen image or video of a chat message (extras "messageId", "chatId"); the bar hides with the video
 * player's controls.
 */
public class MediaViewerActivity extends AppCompatActivity implements VideoFragmentListener {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_viewer);
        toolbar = findViewById(R.id.toolbar_media);
        ImageView imageView = findViewById(R.id.img_full_media);

        // Assumes the message exists; its type picks video or image display.
        Message message = RealmHelper.getInstance().getMessage(getIntent().getStringExtra("messageId"), getIntent().getStringExtra("chatId"));
        if (message.getType() == MessageTypes.SENT_VIDEO || message.getType() == MessageTypes.RECEIVED_VIDEO) {
            imageView.setVisibility(View.GONE);
            // After recreation the fragment manager restores the existing player fragment, so a
            // new one is added only on the first creation.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.media_container, VideoPlayerFragment.newInstance(this, message))
                        .commit();
            }
        } else {
            // Non-video messages are shown as an image from their local file path.
            Glide.with(this).load(new File(message.getLocalPath())).into(imageView);
        }
    }

    @Override
    public void onControlsHidden() {
        // Keeps the toolbar hidden exactly while the player's controls are hidden.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onControlsShown() {
        toolbar.setVisibility(View.VISIBLE);
    }
}
