/*
 * A Realm row that queues one message status still to be delivered. It holds the message id, the
 * signed-in user's uid, the status code, and whether it is a voice-message seen update rather than
 * a normal status.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

// A message status (or voice-message seen state) that could not be sent yet.
public class PendingMessageStat extends RealmObject {
    private String messageId;
    private String myUid;
    private int stat;
    private boolean isVoiceMessage;

    public PendingMessageStat() {
    }

    /**
     * The parameter order puts myUid before messageId, the reverse of the field order; swapping
     * the two arguments still compiles but stores the values in the wrong fields.
     */
    public PendingMessageStat(String myUid, String messageId, int stat, boolean isVoiceMessage) {
        this.myUid = myUid;
        this.messageId = messageId;
        this.stat = stat;
        this.isVoiceMessage = isVoiceMessage;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMyUid() {
        return myUid;
    }

    public void setMyUid(String myUid) {
        this.myUid = myUid;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public boolean isVoiceMessage() {
        return isVoiceMessage;
    }

    public void setVoiceMessage(boolean isVoiceMessage) {
        this.isVoiceMessage = isVoiceMessage;
    }
}
