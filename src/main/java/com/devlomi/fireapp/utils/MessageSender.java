package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.realms.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a message to messages/<uid>/<messageId> under both its sender and its receiver (the group
 * for a group message) in one update, then marks it sent locally.
 */
public class MessageSender {

    public interface OnSendCallback {
        void onSent(boolean isSuccessfulSent);
    }

    public static void sendMessage(final Message message, final OnSendCallback callback) {
        Map<String, Object> update = new HashMap<>();
        update.put(message.getFromId() + "/" + message.getMessageId(), message);
        update.put(message.getToId() + "/" + message.getMessageId(), message);
        FireConstants.messages.updateChildren(update).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                RealmHelper.getInstance().updateMessageStat(message.getMessageId(), 1);
            }
            callback.onSent(task.isSuccessful());
        });
    }

    // A reply typed into a notification goes out like any other message.
    public static void sendReplyMessage(Message message, OnSendCallback callback) {
        sendMessage(message, callback);
    }
}
