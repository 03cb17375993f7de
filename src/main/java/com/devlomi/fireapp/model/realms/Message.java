/*
 * A Realm row for one chat message, keyed by messageId. Its int type decides which other fields
 * matter: media types use localPath, thumb, fileSize and downloadUploadStat, and contact and
 * location messages link a RealmContact or RealmLocation. isTextMessage, isSentType and
 * isMediaType classify type by explicit case lists, so a new type value has to be added to each
 * list that should include it. The timestamp is stored as a string of epoch milliseconds, which
 * getTime parses.
 */
package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.model.constants.MessageTypes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Types: sent 1 text, 2 image, 5 video, 9 audio, 11 voice, 13 file, 16 contact, 18 location,
 * 30 deleted; received 3 text, 4 image, 6 video, 10 audio, 12 voice, 14 file, 17 contact,
 * 19 location, 31 deleted; 9999 group event. messageStat: 0 pending, 1 sent, 2 received, 3 read.
 * downloadUploadStat: 1 running, 2 done, 3/4 failed or cancelled.
 */
public class Message extends RealmObject {
    /**
     * Primary key: copyToRealmOrUpdate with an id that is already stored overwrites that message,
     * which is what happens when GroupEvent.createGroupEvent is given an existing event id.
     */
    @PrimaryKey
    private String messageId;
    private int type;
    private String content;
    /**
     * Epoch milliseconds as a decimal string, for example
     * String.valueOf(System.currentTimeMillis()) in createGroupEvent; getTime throws
     * NumberFormatException if it is null or not a number.
     */
    private String timestamp;
    /**
     * For group events this holds the group's uid, as set by createGroupEvent.
     */
    private String chatId;
    private String fromId;
    private String fromPhone;
    private String toId;
    private int messageStat;
    private int downloadUploadStat;
    private String localPath;
    private String thumb;
    private String videoThumb;
    private String metadata;
    private String fileSize;
    private String mediaDuration;
    private boolean voiceMessageSeen;
    /**
     * Id of another stored Message, which RealmMessages.findMessage can resolve; null when nothing
     * is quoted.
     */
    private String quotedMessageId;
    private RealmContact contact;
    private RealmLocation location;
    /**
     * createGroupEvent sets this to true for every group event it stores.
     */
    private boolean isGroup;

    public Message() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public void setFromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getMessageStat() {
        return messageStat;
    }

    public void setMessageStat(int messageStat) {
        this.messageStat = messageStat;
    }

    public int getDownloadUploadStat() {
        return downloadUploadStat;
    }

    public void setDownloadUploadStat(int downloadUploadStat) {
        this.downloadUploadStat = downloadUploadStat;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public boolean isVoiceMessageSeen() {
        return voiceMessageSeen;
    }

    public void setVoiceMessageSeen(boolean voiceMessageSeen) {
        this.voiceMessageSeen = voiceMessageSeen;
    }

    public String getQuotedMessageId() {
        return quotedMessageId;
    }

    public void setQuotedMessageId(String quotedMessageId) {
        this.quotedMessageId = quotedMessageId;
    }

    public RealmContact getContact() {
        return contact;
    }

    public void setContact(RealmContact contact) {
        this.contact = contact;
    }

    public RealmLocation getLocation() {
        return location;
    }

    public void setLocation(RealmLocation location) {
        this.location = location;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    // The hour and minute of the timestamp, as shown under each message.
    public String getTime() {
        // Formats in the device's default time zone with a 24-hour clock, so a timestamp at 2:05
        // pm local time gives "14:05". A new SimpleDateFormat per call avoids sharing that class,
        // which is not thread-safe, across threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(timestamp)));
    }

    public boolean isTextMessage() {
        // True only for types 1 and 3; deleted messages (30, 31) are not counted as text.
        return type == MessageTypes.SENT_TEXT || type == MessageTypes.RECEIVED_TEXT;
    }

    public boolean isSentType() {
        // Covers every SENT_ constant, including SENT_DELETED_MESSAGE; received types, DAY_ROW,
        // GROUP_EVENT and unknown values all return false.
        switch (type) {
            case MessageTypes.SENT_TEXT:
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.SENT_FILE:
            case MessageTypes.SENT_CONTACT:
            case MessageTypes.SENT_LOCATION:
            case MessageTypes.SENT_DELETED_MESSAGE:
                return true;
            default:
                return false;
        }
    }

    // Messages with a file to download or upload: image, video, audio, voice, file.
    public boolean isMediaType() {
        // Contact and location messages are left out, so type 16 returns false while type 11
        // returns true.
        switch (type) {
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.RECEIVED_IMAGE:
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.RECEIVED_VIDEO:
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.RECEIVED_AUDIO:
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
            case MessageTypes.SENT_FILE:
            case MessageTypes.RECEIVED_FILE:
                return true;
            default:
                return false;
        }
    }
}
