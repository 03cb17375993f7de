package com.devlomi.fireapp.utils;

import android.app.Activity;
import android.content.Intent;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

/**
 * Lets the user pick an image and crop it; the cropped image comes back to the activity's
 * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void pickImage(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CropImageActivity.class), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }
}
