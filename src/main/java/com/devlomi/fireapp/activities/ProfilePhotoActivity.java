/*
 * Shows one profile photo full screen and lets it be replaced. With a "uid" extra it looks up a
 * user, group or broadcast; without one it shows the image at "extra_profile_path". onCreate
 * resolves the user and its flags. onStart builds imageListener and then calls loadUserImage,
 * which shows a stored file or thumbnail or asks SessionUtils to fetch the photo and report back
 * through that listener. A crop result is compressed to a temp file, uploaded as a group photo or
 * as the own profile photo, and then displayed. EventBus events are handled only between onResume
 * and onPause.
 */
package com.devlomi.fireapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import app.messages.core.events.UserImageDownloadedEvent;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.Base64Utils;
import com.devlomi.fireapp.utils.FileUtils;
import com.devlomi.fireapp.utils.ImagePicker;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.SessionUtils;
import com.devlomi.fireapp.utils.StatusRepository;
import com.devlomi.fireapp.utils.UserUtils;
import com.paki.fireapp.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

public class ProfilePhotoActivity extends AppCompatActivity {

    private ImageView profileImage;
    private Toolbar toolbar;
    /**
     * Quality value handed to Base64Utils.compressImage for every cropped image; nothing in this
     * class changes it.
     */
    private int imageQuality = 30;
    /**
     * Set only from the looked-up user in onCreate, so in path mode both flags stay false and an
     * edit uploads through the own-profile branch.
     */
    private boolean isGroup = false;
    private boolean isBroadcast = false;

    /**
     * Created in onStart and cleared in onStop, so the call to loadUserImage that follows its
     * creation in onStart always passes a non-null listener.
     */
    SessionUtils.ImageListener imageListener;


    /**
     * Reached only from the edit menu item, which onCreateOptionsMenu shows to group admins or in
     * path mode.
     */
    private void editProfilePhoto() {

        pickImage();
    }

    private void pickImage() {

        ImagePicker.getInstance().pickImage(ProfilePhotoActivity.this);
    }


    /**
     * Stays null when the activity is opened without "uid"; loadUserImage then does nothing
     * because onCreate has already loaded the path image.
     */
    User user;
    /**
     * Read once in onCreate, so a later onStart reuses this value rather than rereading the user.
     */
    String userLocalPhoto;

    /**
     * Order of precedence: broadcast icon; else a stored file that exists on disk (return, no
     * download); else the decoded thumbnail, if any, as a placeholder followed by a server load. A
     * stored path whose file is missing also falls through to the server load.
     */
    private void loadUserImage(String userLocalPhoto) {

        if (user == null)
            return;

        if (isBroadcast) {
            Drawable drawable = android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg);
            profileImage.setImageDrawable(drawable);
        } else {

            //if there is no locally saved profile image (i.e it hasn't been downloaded before)
            //load it from server
            if (userLocalPhoto == null) {

                //show thumb until full image loaded if there is any
                if (user.getThumbImg() != null) {
                    byte[] thumb = Base64Utils.decode(user.getThumbImg());

                    Glide.with(this).load(thumb).asBitmap().into(profileImage);
                }
            } else {
                //show the image from local storage
                if (FileUtils.isFileExists(userLocalPhoto)) {
                    Glide.with(this).load(userLocalPhoto).into(profileImage);
                    // Returning here is what skips the network load when the file is already on
                    // disk.
                    return;
                }
            }

            //load full image from server
            SessionUtils.loadUserPhoto(user.getUid(), user.getUserLocalPhoto(), isGroup, imageListener);

        }


    }


    /**
     * Handles only crop results. On RESULT_OK the crop is compressed into a fresh temp file, then
     * uploaded. A group upload also creates a PHOTO_CHANGED group event. The image and toast
     * appear only when the upload reports success, and a failed upload shows nothing. The crop
     * error code shows a toast, and any other result code, such as a cancel, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                // Declared final so the upload callbacks below can load this same file once the
                // upload finishes.
                final File croppedFile = FileUtils.createTempImageFile();

                Base64Utils.compressImage(resultUri.getPath(), croppedFile, imageQuality);


                // In this branch user is the group itself, since isGroup came from it, so its uid
                // names the group whose photo changes.
                if (isGroup) {
                    UserUtils.uploadUserPhoto(croppedFile.getPath(), user.getUid(), new SessionUtils.UploadListener() {
                        @Override
                        public void onUploaded(boolean isSuccessed) {
                            if (isSuccessed) {
                                try {
                                    // Caching is disabled so Glide decodes the new file rather
                                    // than reusing a cached image. The try block stops a Glide
                                    // exception, such as one for an activity already destroyed
                                    // when the callback arrives, from escaping the callback.
                                    DrawableTypeRequest request = Glide.with(ProfilePhotoActivity.this).load(croppedFile);
                                    request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                                    request.skipMemoryCache(true);
                                    request.into(profileImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //create group event  that notify user
                                GroupEvent event = new GroupEvent(SessionUtils.getUid(), GroupEvent.PHOTO_CHANGED, null);
                                // Passing the group as the target makes the change show up as an
                                // event in that group.
                                event.createGroupEvent(user, null);


                                Toast.makeText(ProfilePhotoActivity.this, R.string.image_changed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {

                    SessionUtils.uploadProfilePhoto(croppedFile.getPath(), new SessionUtils.UploadListener() {
                        @Override
                        public void onUploaded(boolean isSuccessed) {


                            if (isSuccessed) {

                                try {
                                    DrawableTypeRequest request = Glide.with(ProfilePhotoActivity.this).load(croppedFile);
                                    request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                                    request.skipMemoryCache(true);
                                    request.into(profileImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Toast.makeText(ProfilePhotoActivity.this, R.string.image_changed, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);

        toolbar = findViewById(R.id.toolbar_profile);
        profileImage = findViewById(R.id.profile_full_screen);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //uid might be groupId or uid
        if (getIntent().hasExtra("uid")) {
            String uid = getIntent().getStringExtra("uid");

           user = StatusRepository.getInstance().getUser(uid);

            // Both flags come from the stored user and decide the broadcast icon, the group upload
            // path and the admin check for the edit item.
            isBroadcast = user.isBroadcastBool();
            isGroup = user.isGroupBool();


            userLocalPhoto = user.getUserLocalPhoto();

            getSupportActionBar().setTitle(user.getUserName());
        } else {


            String uri = getIntent().getStringExtra("extra_profile_path");
            getSupportActionBar().setTitle(R.string.profile_photo);


            DrawableTypeRequest request = Glide.with(this).load(uri);
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            request.skipMemoryCache(true);
            request.into(profileImage);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_photo, menu);

        if ((isGroup && SessionUtils.isAdmin(user.getGroup().getAdminUids())) || (!getIntent().hasExtra("uid"))) {
            MenuItem item = menu.findItem(R.id.edit_profile_item);
            item.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // The up arrow behaves exactly like the back button.
            onBackPressed();

        } else if (item.getItemId() == R.id.edit_profile_item) {
            editProfilePhoto();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so there is exactly one registration while
        // resumed; registering twice makes EventBus throw.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Must be built before loadUserImage below, because that method hands this listener to
        // SessionUtils.loadUserPhoto.
        imageListener = new SessionUtils.ImageListener() {
            @Override
            public void onImageReady(String userLocalPhoto) {
                try {
                    DrawableTypeRequest request = Glide.with(ProfilePhotoActivity.this).load(userLocalPhoto);
                    request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    request.skipMemoryCache(true);
                    request.into(profileImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        loadUserImage(userLocalPhoto);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A later onStart builds a new listener and reloads the image.
        imageListener = null;
    }

    @Subscribe
    public void userImageDownloaded(UserImageDownloadedEvent event) {

        Glide.with(this).load(event.getPath()).into(profileImage);
    }

}
