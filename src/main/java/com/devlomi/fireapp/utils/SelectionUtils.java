package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.constants.MessageTypes;
import com.devlomi.fireapp.model.realms.Message;
import com.paki.fireapp.R;

import java.util.List;

/**
 * Which actions a chat selection allows, and the icons of message states.
 */
public class SelectionUtils {

    // Deleted, group-event and unknown messages take no action at all.
    public static boolean hasNonActionableMessage(List<Message> selected) {
        for (Message message : selected) {
            int type = message.getType();
            if (type == MessageTypes.SENT_DELETED_MESSAGE || type == MessageTypes.RECEIVED_DELETED_MESSAGE
                    || type == MessageTypes.GROUP_EVENT || !MessageTypes.isKnown(type)) {
                return true;
            }
        }
        return false;
    }

    // Only text can be copied.
    public static boolean canCopy(List<Message> selected) {
        for (Message message : selected) {
            if (!message.isTextMessage()) return false;
        }
        return true;
    }

    // Media can be forwarded only once its file is here (downloaded or uploaded).
    public static boolean canForward(List<Message> selected) {
        for (Message message : selected) {
            if (message.isMediaType() && message.getDownloadUploadStat() != 2) return false;
        }
        return true;
    }

    // One message whose file is here, to hand to another app.
    public static boolean canShare(List<Message> selected) {
        return selected.size() == 1 && selected.get(0).isMediaType()
                && selected.get(0).getDownloadUploadStat() == 2 && FileUtils.isFileExists(selected.get(0).getLocalPath());
    }

    public static boolean isSelected(Message message, List<Message> selected) {
        return selected.contains(message);
    }

    public static int getPlayIcon(boolean isPlaying) {
        return isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow;
    }

    public static int getVoiceMessageStatIcon(boolean seen) {
        return seen ? R.drawable.ic_mic_seen : R.drawable.ic_mic_unseen;
    }

    // 0 pending, 1 sent, 2 received, 3 read.
    public static int getMessageStatIcon(int stat) {
        switch (stat) {
            case 1:
                return R.drawable.ic_stat_sent;
            case 2:
                return R.drawable.ic_stat_received;
            case 3:
                return R.drawable.ic_stat_read;
            default:
                return R.drawable.ic_stat_pending;
        }
    }
}
