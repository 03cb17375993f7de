/*
 * A Realm row for a person, a group or a broadcast, keyed by uid, with a name, phone, status text
 * and photos. isGroupBool and isBroadcastBool tell the kinds apart, and a group row links its
 * Group details. GroupEvent.nameOf looks these rows up by uid and shows userName, or phone when
 * the name is null or empty.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {
    /**
     * Primary key, which Chat, Group and UserStatuses link to; copyToRealmOrUpdate with a known
     * uid refreshes the existing row.
     */
    @PrimaryKey
    private String uid;
    private String userName;
    private String phone;
    private String status;
    private String photo;
    private String thumbImg;
    private String userLocalPhoto;
    private boolean isGroupBool;
    private boolean isBroadcastBool;
    private Group group;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getUserLocalPhoto() {
        return userLocalPhoto;
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    public boolean isGroupBool() {
        return isGroupBool;
    }

    public void setGroupBool(boolean groupBool) {
        isGroupBool = groupBool;
    }

    public boolean isBroadcastBool() {
        return isBroadcastBool;
    }

    public void setBroadcastBool(boolean broadcastBool) {
        isBroadcastBool = broadcastBool;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
