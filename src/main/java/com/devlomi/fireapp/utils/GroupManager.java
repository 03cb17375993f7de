package com.devlomi.fireapp.utils;

import android.content.Context;

import com.devlomi.fireapp.model.constants.MessageTypes;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Group;
import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Groups in the database: groups/<groupId> holds name, photo, thumbImg and users/<uid> (true for an
 * admin, false for a member); users/<uid>/groups/<groupId> lists a user's groups. Locally a group
 * is a User (uid = group id) holding its Group, with a chat of its own.
 */
public class GroupManager {

    public interface OnCompleteCallback {
        void onComplete(boolean success);
    }

    public interface OnGroupFetchedCallback {
        // A null group id means the group could not be fetched.
        void onFetched(String groupId);
    }

    // A change made to the group elsewhere: stores the group as it now is and the event in its chat.
    public static void updateGroup(Context context, final String groupId, final GroupEvent groupEvent, final OnCompleteCallback callback) {
        fetchGroup(groupId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    saveGroup(snapshot, false);
                    saveEvent(groupId, groupEvent);
                }
                callback.onComplete(snapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onComplete(false);
            }
        });
    }

    // Stores the group with the given synced flag, creating its chat if it is new here.
    public static void fetchAndCreateGroup(Context context, final String groupId, final boolean synced, final OnGroupFetchedCallback callback) {
        fetchGroup(groupId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    saveGroup(snapshot, synced);
                }
                callback.onFetched(snapshot.exists() ? groupId : null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onFetched(null);
            }
        });
    }

    // Fetches every group of the signed-in user; it succeeds when all of them were fetched.
    public static void fetchUserGroups(final OnCompleteCallback callback) {
        FireConstants.usersRef.child(SessionUtils.getUid()).child("groups").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                final long count = snapshot.getChildrenCount();
                if (count == 0) {
                    callback.onComplete(true);
                    return;
                }
                final int[] fetched = new int[2];
                for (DataSnapshot group : snapshot.getChildren()) {
                    fetchAndCreateGroup(MyApp.getAppContext(), group.getKey(), true, new OnGroupFetchedCallback() {
                        @Override
                        public void onFetched(String groupId) {
                            fetched[groupId == null ? 1 : 0]++;
                            if (fetched[0] + fetched[1] == count) {
                                callback.onComplete(fetched[1] == 0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onComplete(false);
            }
        });
    }

    private static void fetchGroup(String groupId, ValueEventListener listener) {
        FireConstants.groupsRef.child(groupId).addListenerForSingleValueEvent(listener);
    }

    private static void saveGroup(DataSnapshot snapshot, boolean synced) {
        RealmHelper realmHelper = RealmHelper.getInstance();
        String groupId = snapshot.getKey();
        Group group = new Group();
        group.setGroupId(groupId);
        group.setSynced(synced);
        for (DataSnapshot member : snapshot.child("users").getChildren()) {
            User user = realmHelper.getUser(member.getKey());
            if (user == null) {
                user = new User();
                user.setUid(member.getKey());
            }
            group.getUsers().add(user);
            if (Boolean.TRUE.equals(member.getValue(Boolean.class))) {
                group.getAdminUids().add(member.getKey());
            }
            if (member.getKey().equals(SessionUtils.getUid())) {
                group.setActive(true);
            }
        }

        User stored = realmHelper.getUser(groupId);
        User groupUser = new User();
        groupUser.setUid(groupId);
        groupUser.setUserName(snapshot.child("name").getValue(String.class));
        groupUser.setPhoto(snapshot.child("photo").getValue(String.class));
        groupUser.setThumbImg(snapshot.child("thumbImg").getValue(String.class));
        groupUser.setGroupBool(true);
        groupUser.setGroup(group);
        if (stored != null) {
            groupUser.setUserLocalPhoto(stored.getUserLocalPhoto());
        }
        realmHelper.save(groupUser);

        if (stored == null) {
            Chat chat = new Chat();
            chat.setChatId(groupId);
            chat.setUser(realmHelper.getUser(groupId));
            realmHelper.save(chat);
        }
    }

    // Kept as a group event message (type 9999) in the group's chat, as GroupEvent does.
    private static void saveEvent(String groupId, GroupEvent event) {
        Message message = new Message();
        message.setMessageId(FireConstants.groupsEventsRef.child(groupId).push().getKey());
        message.setType(MessageTypes.GROUP_EVENT);
        message.setContent(event.getContextStart() + "," + event.getEventType() + ","
                + (event.getContextEnd() == null ? "" : event.getContextEnd()));
        message.setChatId(groupId);
        message.setFromId(event.getContextStart());
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        message.setGroup(true);
        RealmHelper.getInstance().save(message);
    }
}
