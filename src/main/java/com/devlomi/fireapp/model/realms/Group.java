/*
 * A Realm row, keyed by groupId, holding a group's member list and the uids of its admins. isAdmin
 * checks whether the signed-in user, as given by SessionUtils.getUid, is among those admins.
 */
package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.utils.SessionUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Group extends RealmObject {
    @PrimaryKey
    private String groupId;
    private boolean isActive;
    private boolean synced;
    /**
     * Both lists start empty rather than null, though the setters can still replace them with
     * null.
     */
    private RealmList<User> users = new RealmList<>();
    private RealmList<String> adminUids = new RealmList<>();

    public Group() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    // False while a local change of the group still has to be sent or fetched.
    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public RealmList<User> getUsers() {
        return users;
    }

    public void setUsers(RealmList<User> users) {
        this.users = users;
    }

    public RealmList<String> getAdminUids() {
        return adminUids;
    }

    public void setAdminUids(RealmList<String> adminUids) {
        this.adminUids = adminUids;
    }

    public boolean isAdmin() {
        // Returns false when adminUids is null or the current uid is not in it; contains compares
        // the strings with equals.
        return adminUids != null && adminUids.contains(SessionUtils.getUid());
    }
}
