package com.devlomi.fireapp.utils;

import java.io.File;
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
}
