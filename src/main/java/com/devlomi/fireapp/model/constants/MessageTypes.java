package com.devlomi.fireapp.model.constants;

/**
 * Message types as stored in Message.type; the chat list uses them as its view types.
 */
public class MessageTypes {
    public static final int SENT_TEXT = 1;
    public static final int SENT_IMAGE = 2;
    public static final int RECEIVED_TEXT = 3;
    public static final int RECEIVED_IMAGE = 4;
    public static final int SENT_VIDEO = 5;
    public static final int RECEIVED_VIDEO = 6;
    public static final int SENT_AUDIO = 9;
    public static final int RECEIVED_AUDIO = 10;
    public static final int SENT_VOICE_MESSAGE = 11;
    public static final int RECEIVED_VOICE_MESSAGE = 12;
    public static final int SENT_FILE = 13;
    public static final int RECEIVED_FILE = 14;
    public static final int DAY_ROW = 15;
    public static final int SENT_CONTACT = 16;
    public static final int RECEIVED_CONTACT = 17;
    public static final int SENT_LOCATION = 18;
    public static final int RECEIVED_LOCATION = 19;
    public static final int SENT_DELETED_MESSAGE = 30;
    public static final int RECEIVED_DELETED_MESSAGE = 31;
    public static final int GROUP_EVENT = 9999;

    /**
     * Deleted messages, group events, day rows and types this version does not know can't be replied to.
     */
    public static boolean isNotReplyable(int type) {
        return type == DAY_ROW || type == SENT_DELETED_MESSAGE || type == RECEIVED_DELETED_MESSAGE
                || type == GROUP_EVENT || !isKnown(type);
    }

    public static boolean isKnown(int type) {
        return (type >= SENT_TEXT && type <= RECEIVED_VIDEO) || (type >= SENT_AUDIO && type <= RECEIVED_LOCATION)
                || type == SENT_DELETED_MESSAGE || type == RECEIVED_DELETED_MESSAGE || type == GROUP_EVENT;
    }
}
