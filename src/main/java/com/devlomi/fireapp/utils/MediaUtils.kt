/*
 * Static helpers for Java callers: a sign-in check, duration text, a media file's length read from
 * its metadata, the file extension and a tablet check. They share no state.
 */
package com.devlomi.fireapp.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.util.concurrent.TimeUnit

object MediaUtils {

    @JvmStatic
    val isLoggedIn: Boolean
        get() = FirebaseAuth.getInstance().currentUser != null

    // m:ss style, "01:05"; with hours "1:02:05".
    @JvmStatic
    fun formatDuration(millis: Int): String {
        // Hours are not wrapped; 3725000 ms gives 1 h, 2 min and 5 s, so the result is "1:02:05".
        val hours = TimeUnit.MILLISECONDS.toHours(millis.toLong())
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis.toLong()) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis.toLong()) % 60
        val minutesAndSeconds = two(minutes) + ":" + two(seconds)
        return if (hours > 0) "$hours:$minutesAndSeconds" else minutesAndSeconds
    }

    private fun two(value: Long) = value.toString().padStart(2, '0')

    // Length in ms of a local audio or video file; 0 when it can't be read.
    @JvmStatic
    fun getMediaDuration(context: Context, path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, Uri.fromFile(File(path)))
            // A missing or non-numeric duration gives 0, the same as a failed read.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            // Frees the retriever on every path, including the failure path.
            retriever.release()
        }
    }

    @JvmStatic
    fun getFileExtension(fileName: String): String {
        val dot = fileName.lastIndexOf('.')
        // Takes the text after the last dot: "a.tar.gz" gives "gz", and a name with no dot gives
        // an empty string.
        return if (dot < 0) "" else fileName.substring(dot + 1)
    }

    @JvmStatic
    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /**
     * Uses the screen's smaller side in dp, so the answer does not change with rotation.
     */
    @JvmStatic
    fun isTablet(): Boolean = MyApp.getAppContext().resources.configuration.smallestScreenWidthDp >= 600
}
