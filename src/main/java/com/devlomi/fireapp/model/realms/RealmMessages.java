/*
 * Looks up a stored Message by id on the default Realm, returning null when none matches.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.Realm;

public class RealmMessages {

    public static Message findMessage(String messageId) {
        return Realm.getDefaultInstance().where(Message.class).equalTo("messageId", messageId).findFirst();
    }
}
