/*
 * A Realm row, keyed by userId, that links a User to a list of their Status rows.
 * getFilteredStatuses queries that list and keeps only the statuses newer than 24 hours.
 */
package com.devlomi.fireapp.model.realms;

import java.util.concurrent.TimeUnit;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

/**
 * One user's statuses, oldest first. areAllSeen and lastStatusTimestamp are kept by RealmHelper.
 */
public class UserStatuses extends RealmObject {
    @PrimaryKey
    private String userId;
    private User user;
    /**
     * Starts empty rather than null; setStatuses can still set it to null, and getFilteredStatuses
     * would then throw NullPointerException.
     */
    private RealmList<Status> statuses = new RealmList<>();
    private boolean areAllSeen;
    private long lastStatusTimestamp;

    public UserStatuses() {
    }

    public UserStatuses(String userId, User user) {
        this.userId = userId;
        this.user = user;
    }

    // The statuses of the last 24 hours; older ones have expired.
    public RealmResults<Status> getFilteredStatuses() {
        // The cutoff is fixed when the query is built. Called at 10:00, it drops a status from
        // 09:59 the previous day and keeps one from 10:01, and the returned results keep that
        // cutoff even after the 10:01 status passes 24 hours.
        return statuses.where().greaterThan("timestamp", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24)).findAll();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RealmList<Status> getStatuses() {
        return statuses;
    }

    public void setStatuses(RealmList<Status> statuses) {
        this.statuses = statuses;
    }

    public boolean isAreAllSeen() {
        return areAllSeen;
    }

    public void setAreAllSeen(boolean areAllSeen) {
        this.areAllSeen = areAllSeen;
    }

    public long getLastStatusTimestamp() {
        return lastStatusTimestamp;
    }

    public void setLastStatusTimestamp(long lastStatusTimestamp) {
        this.lastStatusTimestamp = lastStatusTimestamp;
    }
}
