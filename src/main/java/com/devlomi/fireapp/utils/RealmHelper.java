package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Group;
import com.devlomi.fireapp.model.realms.JobId;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.PendingMessageStat;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * Reads and writes of the local store. Every write runs in its own transaction, so none of these
 * methods may be called inside another one.
 */
public class RealmHelper {
    // Scheduler ids of NetworkJobService start here, far from the fixed ids of the other jobs and
    // from those android-job hands out.
    private static final int FIRST_JOB_ID = 1000000;

    private static RealmHelper instance;
    private final Realm realm = Realm.getDefaultInstance();

    public static synchronized RealmHelper getInstance() {
        if (instance == null) {
            instance = new RealmHelper();
        }
        return instance;
    }

    public void save(RealmModel object) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(object));
    }

    // Users who are not groups or broadcast lists.
    public List<User> getAllUsers() {
        return realm.where(User.class).equalTo("isGroupBool", false).equalTo("isBroadcastBool", false).findAll();
    }

    public User getUser(String uid) {
        return realm.where(User.class).equalTo("uid", uid).findFirst();
    }

    public RealmResults<Message> getAllMessages() {
        return realm.where(Message.class).findAll();
    }

    //chats

    public void setMuted(String chatId, boolean muted) {
        Chat chat = realm.where(Chat.class).equalTo("chatId", chatId).findFirst();
        if (chat != null) {
            realm.executeTransaction(r -> chat.setMuted(muted));
        }
    }

    // Chats, the latest message first.
    public RealmResults<Chat> getAllChats() {
        return realm.where(Chat.class).sort("lastMessageTimestamp", io.realm.Sort.DESCENDING).findAll();
    }

    // Deletes the chat with all its messages.
    public void deleteChat(String chatId) {
        realm.executeTransaction(r -> {
            r.where(Message.class).equalTo("chatId", chatId).findAll().deleteAllFromRealm();
            r.where(Chat.class).equalTo("chatId", chatId).findAll().deleteAllFromRealm();
        });
    }

    // Marks the group inactive and takes the signed-in user out of its members and admins.
    public void leaveGroup(String groupId) {
        Group group = realm.where(Group.class).equalTo("groupId", groupId).findFirst();
        if (group == null) {
            return;
        }
        String myUid = SessionUtils.getUid();
        realm.executeTransaction(r -> {
            group.setActive(false);
            group.getAdminUids().remove(myUid);
            group.getUsers().removeIf(user -> user.getUid().equals(myUid));
        });
    }

    public void markGroupSynced(String groupId) {
        Group group = realm.where(Group.class).equalTo("groupId", groupId).findFirst();
        if (group != null) {
            realm.executeTransaction(r -> group.setSynced(true));
        }
    }

    // Sets the photo URL, thumb and local photo file of a stored user or group.
    public void updateUserPhoto(String uid, String photo, String thumbImg, String localPath) {
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();
        if (user != null) {
            realm.executeTransaction(r -> {
                user.setPhoto(photo);
                user.setThumbImg(thumbImg);
                user.setUserLocalPhoto(localPath);
            });
        }
    }

    //messages

    public Message getMessage(String messageId, String chatId) {
        return realm.where(Message.class).equalTo("messageId", messageId).equalTo("chatId", chatId).findFirst();
    }

    public void updateMessageStat(String messageId, int stat) {
        Message message = realm.where(Message.class).equalTo("messageId", messageId).findFirst();
        if (message != null) {
            realm.executeTransaction(r -> message.setMessageStat(stat));
        }
    }

    // Messages of a chat, oldest first.
    public RealmResults<Message> getMessagesInChat(String chatId) {
        return realm.where(Message.class).equalTo("chatId", chatId).sort("timestamp").findAll();
    }

    // Transfer state of a media message (1 running, 2 done, 3 cancelled, 4 failed); a non-null
    // path is where its file now is.
    public void updateDownloadUploadStat(String messageId, int stat, String localPath) {
        Message message = realm.where(Message.class).equalTo("messageId", messageId).findFirst();
        if (message != null) {
            realm.executeTransaction(r -> {
                message.setDownloadUploadStat(stat);
                if (localPath != null) message.setLocalPath(localPath);
            });
        }
    }

    public void setVoiceMessageStatUpdated(String messageId) {
        Message message = realm.where(Message.class).equalTo("messageId", messageId).findFirst();
        if (message != null) {
            realm.executeTransaction(r -> message.setVoiceMessageSeen(true));
        }
    }

    // Pending stats: one entry per message id and kind (message stat or voice-message seen).

    public void savePendingMessageStat(String myUid, String messageId, int stat) {
        realm.executeTransaction(r -> {
            pendingStats(messageId, false).deleteAllFromRealm();
            r.copyToRealm(new PendingMessageStat(myUid, messageId, stat, false));
        });
    }

    public void deletePendingMessageStat(String messageId) {
        realm.executeTransaction(r -> pendingStats(messageId, false).deleteAllFromRealm());
    }

    // The message stats still to be sent; pending voice-message updates are not among them.
    public RealmResults<PendingMessageStat> getPendingMessageStats() {
        return realm.where(PendingMessageStat.class).equalTo("isVoiceMessage", false).findAll();
    }

    public void savePendingVoiceMessageStat(String myUid, String messageId, boolean isVoiceMessage) {
        realm.executeTransaction(r -> {
            pendingStats(messageId, isVoiceMessage).deleteAllFromRealm();
            r.copyToRealm(new PendingMessageStat(myUid, messageId, 0, isVoiceMessage));
        });
    }

    public void deletePendingVoiceMessageStat(String messageId) {
        realm.executeTransaction(r -> pendingStats(messageId, true).deleteAllFromRealm());
    }

    private RealmResults<PendingMessageStat> pendingStats(String messageId, boolean isVoiceMessage) {
        return realm.where(PendingMessageStat.class).equalTo("messageId", messageId).equalTo("isVoiceMessage", isVoiceMessage).findAll();
    }

    //job ids

    // Gives the entry the scheduler id already stored for its id and kind, or a new one.
    public void saveJobId(JobId jobId) {
        JobId stored = findJobId(jobId.getId(), jobId.isVoiceMessage());
        realm.executeTransaction(r -> {
            if (stored != null) {
                jobId.setJobId(stored.getJobId());
                stored.setStopped(false);
            } else {
                int next = FIRST_JOB_ID;
                for (JobId entry : r.where(JobId.class).findAll()) {
                    next = Math.max(next, entry.getJobId() + 1);
                }
                jobId.setJobId(next);
                r.copyToRealm(jobId);
            }
        });
    }

    // -1 when no job is stored.
    public int getJobId(String id, boolean isVoiceMessage) {
        JobId jobId = findJobId(id, isVoiceMessage);
        return jobId == null ? -1 : jobId.getJobId();
    }

    public void deleteJobId(String id, boolean isVoiceMessage) {
        realm.executeTransaction(r -> r.where(JobId.class).equalTo("id", id).equalTo("isVoiceMessage", isVoiceMessage).findAll().deleteAllFromRealm());
    }

    // The stopped job keeps its entry (the scheduler runs it again under the same id); it is
    // marked stopped until it is saved again.
    public void onJobStopped(int jobId, boolean isVoiceMessage) {
        JobId entry = realm.where(JobId.class).equalTo("jobId", jobId).equalTo("isVoiceMessage", isVoiceMessage).findFirst();
        if (entry != null) {
            realm.executeTransaction(r -> entry.setStopped(true));
        }
    }

    private JobId findJobId(String id, boolean isVoiceMessage) {
        return realm.where(JobId.class).equalTo("id", id).equalTo("isVoiceMessage", isVoiceMessage).findFirst();
    }

    //statuses

    public Status getStatus(String statusId) {
        return realm.where(Status.class).equalTo("statusId", statusId).findFirst();
    }

    // Adds the status to the user's statuses, kept oldest first.
    public void saveStatus(String userId, Status status) {
        realm.executeTransaction(r -> {
            UserStatuses userStatuses = r.where(UserStatuses.class).equalTo("userId", userId).findFirst();
            if (userStatuses == null) {
                userStatuses = r.copyToRealm(new UserStatuses(userId, null));
            }
            status.setUserId(userId);
            Status saved = r.copyToRealmOrUpdate(status);
            List<Status> statuses = userStatuses.getStatuses();
            if (!statuses.contains(saved)) {
                int index = statuses.size();
                while (index > 0 && statuses.get(index - 1).getTimestamp() > saved.getTimestamp()) {
                    index--;
                }
                statuses.add(index, saved);
            }
            update(r, userStatuses);
        });
    }

    public void deleteStatus(String uid, String statusId) {
        realm.executeTransaction(r -> {
            r.where(Status.class).equalTo("statusId", statusId).findAll().deleteAllFromRealm();
            UserStatuses userStatuses = r.where(UserStatuses.class).equalTo("userId", uid).findFirst();
            if (userStatuses != null) {
                update(r, userStatuses);
            }
        });
    }

    // Deletes the other users' statuses whose ids are not in keepIds; own statuses stay.
    public void deleteOldStatuses(List<String> keepIds) {
        realm.executeTransaction(r -> {
            r.where(Status.class)
                    .notEqualTo("userId", SessionUtils.getUid())
                    .not().in("statusId", keepIds.toArray(new String[0]))
                    .findAll().deleteAllFromRealm();
            for (UserStatuses userStatuses : r.where(UserStatuses.class).findAll()) {
                update(r, userStatuses);
            }
        });
    }

    // Marks the status viewed on this device; its user's areAllSeen follows.
    public void setStatusSeen(String statusId) {
        Status status = getStatus(statusId);
        if (status != null) {
            realm.executeTransaction(r -> {
                status.setSeen(true);
                UserStatuses userStatuses = r.where(UserStatuses.class).equalTo("userId", status.getUserId()).findFirst();
                if (userStatuses != null) {
                    update(r, userStatuses);
                }
            });
        }
    }

    public void setStatusSeenSent(String statusId) {
        Status status = getStatus(statusId);
        if (status != null) {
            realm.executeTransaction(r -> status.setSeenSent(true));
        }
    }

    // Re-derives what UserStatuses keeps about its statuses.
    private void update(Realm r, UserStatuses userStatuses) {
        boolean allSeen = true;
        for (Status status : userStatuses.getStatuses()) {
            allSeen &= status.isSeen();
        }
        userStatuses.setAreAllSeen(allSeen);
        List<Status> statuses = userStatuses.getStatuses();
        userStatuses.setLastStatusTimestamp(statuses.isEmpty() ? 0 : statuses.get(statuses.size() - 1).getTimestamp());
        if (userStatuses.getUser() == null) {
            userStatuses.setUser(r.where(User.class).equalTo("uid", userStatuses.getUserId()).findFirst());
        }
    }
}
