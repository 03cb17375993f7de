package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.constants.MessageTypes;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "m4v");

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isVideo(String path) {
        return VIDEO_EXTENSIONS.contains(MediaUtils.getFileExtension(path).toLowerCase());
    }

    public static File createTempImageFile() {
        return createTempFile(MessageTypes.SENT_IMAGE);
    }

    // A new empty file in the app's cache, named for the message type (images .jpg, videos .mp4).
    public static File createTempFile(int type) {
        File dir = new File(MyApp.getAppContext().getCacheDir(), "temp");
        dir.mkdirs();
        String extension = type == MessageTypes.SENT_VIDEO ? ".mp4" : ".jpg";
        try {
            return File.createTempFile(type == MessageTypes.SENT_VIDEO ? "VID_" : "IMG_", extension, dir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
