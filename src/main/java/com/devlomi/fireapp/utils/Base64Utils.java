package com.devlomi.fireapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64Utils {
    private static final int THUMB_SIZE = 100;

    // The bytes for Glide to load; null (Glide shows nothing) when there is no image.
    public static byte[] decode(String base64) {
        return base64 == null ? null : Base64.decode(base64, Base64.DEFAULT);
    }

    // A small JPEG of the image, as base64, for showing before the full photo is loaded.
    public static String encodeThumb(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // Re-encodes the image as a JPEG of the given quality (0-100) into dst.
    public static void compressImage(String srcPath, File dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        try (FileOutputStream out = new FileOutputStream(dst)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void decodeToFile(String srcPath, File dst) {
        compressImage(srcPath, dst, 90);
    }

    // The first frame of a local video.
    public static Bitmap getVideoFrame(String localVideoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localVideoPath);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
