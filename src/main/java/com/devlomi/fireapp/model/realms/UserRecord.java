/*
 * A Realm row pairing a uid, its primary key, with a phone number. Saving the same uid again with
 * copyToRealmOrUpdate replaces the phone instead of adding a row.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserRecord extends RealmObject {
    @PrimaryKey
    private String uid;
    private String phone;

    public UserRecord() {
    }

    public UserRecord(String uid, String phone) {
        this.uid = uid;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
