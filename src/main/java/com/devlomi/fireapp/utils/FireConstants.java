package com.devlomi.fireapp.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Where things live in the database and in storage. Per user: users/<uid> (profile: phone, photo,
 * thumbImg, ...), presence/<uid>, <uid>/ver (device id). Statuses: status/<uid>/<statusId>,
 * textStatus/<uid>/<statusId>, statusSeen/<uid>/<statusId>/<viewerUid>. Receipts written by the
 * reader: messageStat/<readerUid>/<messageId>, voiceMessageStat/<readerUid>/<messageId>.
 * Messages: messages/<uid>/<messageId>, under both the sender and the receiver (the group for a
 * group message). Groups: groups/<groupId> (name, photo, thumbImg, users/<uid> = is admin); a
 * user's groups: users/<uid>/groups/<groupId>; the messaging token: users/<uid>/token.
 */
public class FireConstants {
    public static final DatabaseReference mainRef = FirebaseDatabase.getInstance().getReference();
    public static final DatabaseReference usersRef = mainRef.child("users");
    public static final DatabaseReference presenceRef = mainRef.child("presence");
    public static final DatabaseReference messages = mainRef.child("messages");
    public static final DatabaseReference messageStat = mainRef.child("messageStat");
    public static final DatabaseReference voiceMessageStat = mainRef.child("voiceMessageStat");
    public static final DatabaseReference groupsRef = mainRef.child("groups");
    public static final DatabaseReference groupsEventsRef = mainRef.child("groupEvents");
    public static final DatabaseReference statusRef = mainRef.child("status");
    public static final DatabaseReference textStatus = mainRef.child("textStatus");
    public static final DatabaseReference statusSeenRef = mainRef.child("statusSeen");

    public static final StorageReference profilePhotosStorageRef = FirebaseStorage.getInstance().getReference("profile_photos");
}
