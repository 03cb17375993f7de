package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.model.constants.MessageTypes;
import com.devlomi.fireapp.utils.FireConstants;
import com.devlomi.fireapp.utils.SessionUtils;
import com.google.firebase.database.DatabaseReference;

import io.realm.Realm;
import io.realm.RealmList;

/**
 * A change of a group: contextStart is the uid of who made it, contextEnd the uid it was made to
 * (null when none). It is kept as a type 9999 message whose content is
 * "contextStart,eventType,contextEnd".
 */
public class GroupEvent {
    public static final int CREATED = 1;
    public static final int ADDED = 2;
    public static final int REMOVED = 3;
    public static final int LEFT = 4;
    public static final int PHOTO_CHANGED = 5;
    public static final int ADMIN_ADDED = 6;

    private String contextStart;
    private int eventType;
    private String contextEnd;

    public GroupEvent() {
    }

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    public String getContextStart() {
        return contextStart;
    }

    public int getEventType() {
        return eventType;
    }

    public String getContextEnd() {
        return contextEnd;
    }

    /**
     * Stores the event as a message in the group's chat and writes it under the group's events in
     * the database. A null eventId gets a new push id.
     */
    public void createGroupEvent(User group, String eventId) {
        DatabaseReference eventsRef = FireConstants.groupsEventsRef.child(group.getUid());
        final String id = eventId != null ? eventId : eventsRef.push().getKey();

        final Message message = new Message();
        message.setMessageId(id);
        message.setType(MessageTypes.GROUP_EVENT);
        message.setContent(contextStart + "," + eventType + "," + (contextEnd == null ? "" : contextEnd));
        message.setChatId(group.getUid());
        message.setFromId(contextStart);
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        message.setGroup(true);

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(message);
            }
        });

        eventsRef.child(id).setValue(this);
    }

    // The display text of a stored event, naming people by their user name, or phone if unnamed.
    public static String extractString(String content, RealmList<User> users) {
        String[] parts = content.split(",", -1);
        String start = nameOf(parts[0], users);
        String end = parts.length > 2 ? nameOf(parts[2], users) : "";
        switch (Integer.parseInt(parts[1])) {
            case CREATED:
                return start + " created this group";
            case ADDED:
                return start + " added " + end;
            case REMOVED:
                return start + " removed " + end;
            case LEFT:
                return start + " left";
            case PHOTO_CHANGED:
                return start + " changed this group's icon";
            case ADMIN_ADDED:
                return start + " made " + end + " an admin";
            default:
                return "";
        }
    }

    private static String nameOf(String uid, RealmList<User> users) {
        if (uid.equals(SessionUtils.getUid())) {
            return "You";
        }
        User user = null;
        if (users != null) {
            for (User member : users) {
                if (uid.equals(member.getUid())) {
                    user = member;
                }
            }
        }
        if (user == null) {
            user = Realm.getDefaultInstance().where(User.class).equalTo("uid", uid).findFirst();
        }
        if (user == null) {
            return uid;
        }
        return user.getUserName() == null || user.getUserName().isEmpty() ? user.getPhone() : user.getUserName();
    }
}
