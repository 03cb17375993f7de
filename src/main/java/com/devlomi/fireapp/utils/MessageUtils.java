/*
 * Turns a message into the short label and the type icon shown for it. Text-like messages give
 * their own content and files give their metadata. Other kinds give a resource string read through
 * the app context, with the media duration appended on request. Unlisted types fall to a fixed
 * fallback label and the icon -1.
 */
package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.constants.MessageTypes;
import com.devlomi.fireapp.model.realms.Message;
import com.paki.fireapp.R;

/**
 * One-line text and icon of a message, as shown in quotes.
 */
public class MessageUtils {

    // The text of a message; media messages are named by their kind, with their duration when asked for.
    public static String getMessageText(Message message, boolean withDuration) {
        // Sent and received variants of each kind share one branch.
        switch (message.getType()) {
            case MessageTypes.SENT_TEXT:
            case MessageTypes.RECEIVED_TEXT:
            case MessageTypes.SENT_CONTACT:
            case MessageTypes.RECEIVED_CONTACT:
                // Contact messages show their stored content, just like text.
                return message.getContent();
            case MessageTypes.SENT_FILE:
            case MessageTypes.RECEIVED_FILE:
                // File messages show their metadata field, not their content.
                return message.getMetadata();
            case MessageTypes.SENT_LOCATION:
            case MessageTypes.RECEIVED_LOCATION:
                // Location, deleted and photo messages show only a fixed label, never a duration.
                return string(R.string.location);
            case MessageTypes.SENT_DELETED_MESSAGE:
            case MessageTypes.RECEIVED_DELETED_MESSAGE:
                return string(R.string.deleted_message);
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.RECEIVED_IMAGE:
                return string(R.string.photo);
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.RECEIVED_VIDEO:
                return withDuration(string(R.string.video), message, withDuration);
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.RECEIVED_AUDIO:
                return withDuration(string(R.string.audio), message, withDuration);
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                return withDuration(string(R.string.voice_message), message, withDuration);
            // Any type not listed above gets the unsupported-message label.
            default:
                return string(R.string.unsupported_message);
        }
    }

    private static String withDuration(String text, Message message, boolean withDuration) {
        // Appends the duration only when it is asked for and stored; "Video" with duration "0:12"
        // gives "Video (0:12)".
        return withDuration && message.getMediaDuration() != null ? text + " (" + message.getMediaDuration() + ")" : text;
    }

    private static String string(int id) {
        // Uses MyApp's static context, so MyApp.onCreate must have run first.
        return MyApp.getAppContext().getString(id);
    }

    // -1 when the type has no icon.
    public static int getMessageTypeIcon(int type) {
        // Text and deleted messages have no icon here, so they fall to -1.
        switch (type) {
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.RECEIVED_IMAGE:
                return R.drawable.ic_type_photo;
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.RECEIVED_VIDEO:
                return R.drawable.ic_type_video;
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.RECEIVED_AUDIO:
            // Voice messages share the audio icon.
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                return R.drawable.ic_type_audio;
            case MessageTypes.SENT_FILE:
            case MessageTypes.RECEIVED_FILE:
                return R.drawable.ic_type_file;
            case MessageTypes.SENT_CONTACT:
            case MessageTypes.RECEIVED_CONTACT:
                return R.drawable.ic_type_contact;
            case MessageTypes.SENT_LOCATION:
            case MessageTypes.RECEIVED_LOCATION:
                return R.drawable.ic_type_location;
            default:
                return -1;
        }
    }
}
