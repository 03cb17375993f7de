/*
 * Runs read-only queries on the local store for the status screens. Every query goes through one
 * Realm opened when getInstance first creates the singleton. A Realm may only be used on the
 * thread that opened it, so all calls must come from that thread.
 */
package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class StatusRepository {
    private static StatusRepository instance;
    private final Realm realm = Realm.getDefaultInstance();

    public static synchronized StatusRepository getInstance() {
        if (instance == null) {
            instance = new StatusRepository();
        }
        return instance;
    }

    public UserStatuses getUserStatuses(String uid) {
        return realm.where(UserStatuses.class).equalTo("userId", uid).findFirst();
    }

    // The other users who have statuses: those with unseen ones first, each part latest first.
    public RealmResults<UserStatuses> getAllStatuses() {
        // areAllSeen sorts ascending, so users with unseen statuses (false) come before fully seen
        // ones. isNotEmpty leaves out users whose statuses have all been deleted.
        return realm.where(UserStatuses.class)
                .notEqualTo("userId", SessionUtils.getUid())
                .isNotEmpty("statuses")
                .sort(new String[]{"areAllSeen", "lastStatusTimestamp"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING})
                .findAll();
    }

    public User getUser(String uid) {
        return realm.where(User.class).equalTo("uid", uid).findFirst();
    }
}
