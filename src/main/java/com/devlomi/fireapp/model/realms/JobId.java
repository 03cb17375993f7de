package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

/**
 * The scheduler id of NetworkJobService's job for a message (or group) id. jobId is assigned
 * when RealmHelper.saveJobId stores the entry; voice-message updates have entries of their own.
 */
public class JobId extends RealmObject {
    private String id;
    private boolean isVoiceMessage;
    private int jobId;
    private boolean stopped;

    public JobId() {
    }

    public JobId(String id, boolean isVoiceMessage) {
        this.id = id;
        this.isVoiceMessage = isVoiceMessage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVoiceMessage() {
        return isVoiceMessage;
    }

    public void setVoiceMessage(boolean isVoiceMessage) {
        this.isVoiceMessage = isVoiceMessage;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
