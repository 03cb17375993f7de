/*
 * A Realm row for one status post, keyed by statusId and owned by the user in userId. Text
 * statuses keep their text, colour and font in the linked TextStatus, while media statuses use
 * content, thumbImg and localPath. UserStatuses lists these rows and filters out those older than
 * 24 hours by comparing timestamp.
 */
package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.model.TextStatus;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * type: 1 image, 2 video, 3 text. content is the media url, localPath the downloaded file.
 * isSeen: viewed on this device; seenSent: the view was recorded in the database.
 */
public class Status extends RealmObject {
    /**
     * Primary key: saving a status with an id that is already stored updates that row rather than
     * duplicating it.
     */
    @PrimaryKey
    private String statusId;
    private String userId;
    private int type;
    private String content;
    private String thumbImg;
    private String localPath;
    /**
     * Epoch milliseconds. UserStatuses.getFilteredStatuses compares this with the current time
     * minus 24 hours, so a value stored in seconds would make the status look expired at once.
     */
    private long timestamp;
    private long duration;
    private boolean isSeen;
    private boolean seenSent;
    private TextStatus textStatus;

    public Status() {
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public boolean isSeenSent() {
        return seenSent;
    }

    public void setSeenSent(boolean seenSent) {
        this.seenSent = seenSent;
    }

    public TextStatus getTextStatus() {
        return textStatus;
    }

    public void setTextStatus(TextStatus textStatus) {
        this.textStatus = textStatus;
    }
}
