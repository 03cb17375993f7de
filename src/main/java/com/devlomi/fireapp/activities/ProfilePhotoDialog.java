/*
 * Shows a small dialog-styled card for the user named by the "uid" extra: name, photo, and buttons
 * for the full-screen photo, user details and chat. Each button starts its screen with SINGLE_TOP
 * and CLEAR_TOP and then finishes this one. loadProfileImage shows what is already stored, a local
 * file or a base64 thumbnail. For anyone but a broadcast, onStart then asks
 * SessionUtils.loadPhotoForUser for a newer thumbnail or URL, delivered through photoListener.
 * Phones are locked to portrait before the layout is inflated.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.Base64Utils;
import com.devlomi.fireapp.utils.FileUtils;
import com.devlomi.fireapp.utils.MediaUtils;
import com.devlomi.fireapp.utils.SessionUtils;
import com.devlomi.fireapp.utils.StatusRepository;
import com.paki.fireapp.R;

public class ProfilePhotoDialog extends AppCompatActivity {

    private User user;
    private boolean isBroadcast;
    private ImageView profileImage;
    private TextView usernameText;
    private ImageButton infoButton, messageButton;
    /**
     * Created in onStart and cleared in onStop; its callbacks replace whatever loadProfileImage
     * drew.
     */
    SessionUtils.PhotoListener photoListener;

    private void findViews() {
        profileImage = findViewById(R.id.image_view_user_profile_dialog);
        usernameText = findViewById(R.id.tv_username_dialog);
        infoButton = findViewById(R.id.button_info_dialog);
        messageButton = findViewById(R.id.button_message_dialog);
    }


    /**
     * Precedence is broadcast icon, then an existing local file, then the decoded thumbnail; with
     * none of these the view keeps its layout default.
     */
    private void loadProfileImage() {

        if (isBroadcast) {
            Drawable drawable = android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg);
            profileImage.setImageDrawable(drawable);
        } else {

            // The null check runs first so isFileExists never receives null. A stale path whose
            // file is gone falls back to the thumbnail.
            if (user.getUserLocalPhoto() != null && FileUtils.isFileExists(user.getUserLocalPhoto())) {
                Glide.with(this)
                        .load(user.getUserLocalPhoto())
                        .into(profileImage);
            } else if (user.getThumbImg() != null) {
                //convert thumb img from base64 string to byte[]
                Glide.with(this).load(Base64Utils.decode(user.getThumbImg())).asBitmap().into(profileImage);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the orientation is fixed before any layout is created;
        // tablets keep free rotation.
        if (!MediaUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile_photo_dialog);
        findViews();

        String userUid = getIntent().getStringExtra("uid");
        // The user is read once; the listener later updates only the image, never the name.
        user = StatusRepository.getInstance().getUser(userUid);

        isBroadcast = user.isBroadcastBool();
        usernameText.setText(user.getUserName());


        loadProfileImage();


        //region onclick listeners

        //open the full screen photo when profile image clicked
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfilePhotoDialog.this, ProfilePhotoActivity.class);
                intent.putExtra("uid", user.getUid());

                //clear the activities on top of the started one
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing means Back from the opened screen does not return to this card.
                finish();
            }
        });

        //start UserDetailsActivity when info button clicked

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfilePhotoDialog.this, UserDetailsActivity.class);
                intent.putExtra("uid", user.getUid());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        //open the chat with this user when message button clicked
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfilePhotoDialog.this, ChatActivity.class);
                intent.putExtra("uid", user.getUid());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();


        photoListener = new SessionUtils.PhotoListener() {
            @Override
            public void onThumbLoaded(String thumb) {

                try {
                    // The thumbnail arrives as base64 text and is decoded to bytes for Glide, as
                    // in loadProfileImage.
                    Glide.with(ProfilePhotoDialog.this).load(Base64Utils.decode(thumb)).asBitmap().into(profileImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPhotoUrlLoaded(String photoUrl) {

                try {
                    Glide.with(ProfilePhotoDialog.this).load(photoUrl).into(profileImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Broadcasts keep the static icon; a fetched photo would overwrite it.
        if (!isBroadcast){

            SessionUtils.loadPhotoForUser(user, photoListener);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        photoListener = null;
    }
}
