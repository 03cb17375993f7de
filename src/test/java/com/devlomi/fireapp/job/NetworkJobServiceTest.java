/*
 * Tests for `NetworkJobService`, which runs one job per id and action type, with the action and
 * its arguments carried in a `PersistableBundle`. Each test seeds local messages or server groups,
 * schedules and runs the job, then checks server paths, local rows and the job id stored for that
 * id. That stored id links a scheduled job to its message or group. Tests expect it removed (-1)
 * once the work is done or has nothing left to do, and kept while the job will be retried.
 */
package com.devlomi.fireapp.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.devlomi.fireapp.TestDatabase.read;
import static org.robolectric.Shadows.shadowOf;

import android.os.PersistableBundle;

import app.shared.bus.events.UserDataFetchedEvent;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.JobSchedulerSingleton;
import com.devlomi.fireapp.utils.PrefsUtils;

import org.junit.Test;

import java.util.Map;

public class NetworkJobServiceTest extends JobTestBase {

    /**
     * Saves an outgoing message from "me" to "u2" in chat "u2" and returns it, so send, reply and
     * state jobs find it by id.
     */
    Message message(String messageId) {
        Message message = new Message();
        message.setMessageId(messageId);
        message.setChatId("u2");
        message.setFromId("me");
        message.setToId("u2");
        store.save(message);
        return message;
    }

    /**
     * Fills every key any action might read with the same id, so one helper serves message and
     * group actions alike. The chat is always "u2" and the own uid "me".
     */
    static PersistableBundle extras(String actionType, String id) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("action-type", actionType);
        extras.putString("id", id);
        extras.putString("messageId", id);
        extras.putString("extra-chat-id", "u2");
        extras.putString("extra-group-id", id);
        extras.putString("my_uid", "me");
        return extras;
    }

    NetworkJobService run(String id, PersistableBundle extras) {
        NetworkJobService.schedule(app, id, extras);
        // Voice-state jobs keep their id in a separate slot from other jobs for the same id. The
        // lookup must therefore pass the matching flag, or it would find -1 or the wrong job.
        boolean voice = extras.getString("action-type").equals("intent-action-update-voice-message-state");
        return run(NetworkJobService.class, store.getJobId(id, voice));
    }

    /**
     * Group g1 named "Team" with members me=false and u2=true. The fetch test later expects u2,
     * the member set to true, as the first admin uid.
     */
    void seedGroup() {
        db.child("groups/g1/name").setValue("Team");
        db.child("groups/g1/users/me").setValue(false);
        db.child("groups/g1/users/u2").setValue(true);
    }

    @Test
    public void sendMessageJobWritesUnderBothUsersAndDropsItsJobId() {
        message("m1");
        NetworkJobService job = run("m1", extras("intent-action-send-message", "m1"));

        assertEquals("m1", ((Map<?, ?>) read(db.child("messages/me/m1"))).get("messageId"));
        assertEquals("m1", ((Map<?, ?>) read(db.child("messages/u2/m1"))).get("messageId"));
        // Local state 1 is what a successful send leaves on the message.
        assertEquals(1, store.getMessage("m1", "u2").getMessageStat());
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        // -1 means no job id is stored any more for this message.
        assertEquals(-1, store.getJobId("m1", false));
    }

    @Test
    public void replyJobSendsTheReply() {
        message("m1");
        NetworkJobService job = run("m1", extras("intent-action-handle-reply", "m1"));

        assertEquals("m1", ((Map<?, ?>) read(db.child("messages/u2/m1"))).get("messageId"));
        assertEquals(1, store.getMessage("m1", "u2").getMessageStat());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void messageStateJobRetriesEveryPendingState() {
        message("m0");
        message("m1");
        // m0 already has pending state 3 before the m1 job runs. The job is expected to flush it
        // as well, both on the server and locally, which leaves the pending list empty.
        store.savePendingMessageStat("me", "m0", 3);
        PersistableBundle extras = extras("intent-action-update-message-state", "m1");
        // 2 is the state written for m1 itself. The server reads it back as 2L because database
        // numbers come back as `Long`.
        extras.putInt("stat", 2);
        NetworkJobService job = run("m1", extras);

        assertEquals(2L, read(db.child("messageStat/me/m1")));
        assertEquals(3L, read(db.child("messageStat/me/m0")));
        assertEquals(2, store.getMessage("m1", "u2").getMessageStat());
        assertEquals(3, store.getMessage("m0", "u2").getMessageStat());
        assertTrue(store.getPendingMessageStats().isEmpty());
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void voiceMessageStateJobMarksTheVoiceMessageSeen() {
        message("m1");
        NetworkJobService job = run("m1", extras("intent-action-update-voice-message-state", "m1"));

        assertEquals(true, read(db.child("voiceMessageStat/me/m1")));
        assertTrue(store.getMessage("m1", "u2").isVoiceMessageSeen());
        assertTrue(shadowOf(job).getIsJobFinished());
        // The voice slot is cleared after success, checked with the voice flag true.
        assertEquals(-1, store.getJobId("m1", true));
    }

    @Test
    public void sendAndReplyJobsForAMissingMessageFinishAndDropTheirJobId() {
        for (String action : new String[]{"intent-action-send-message", "intent-action-handle-reply"}) {
            // "gone" was never saved, so there is nothing to send. Each action must still finish
            // without rescheduling and drop its id, which also lets the second iteration schedule
            // afresh.
            NetworkJobService job = run("gone", extras(action, "gone"));
            assertTrue(shadowOf(job).getIsJobFinished());
            assertFalse(shadowOf(job).getIsRescheduleNeeded());
            assertEquals(-1, store.getJobId("gone", false));
        }
    }

    @Test
    public void updateGroupJobStoresTheGroupAndItsEvent() {
        seedGroup();
        PersistableBundle event = new PersistableBundle();
        // The group event carries a start uid and type 5. It is stored as the chat message content
        // "u2,5,", whose third comma-separated field is empty because no other value is given.
        event.putString("extra-context-start", "u2");
        event.putInt("extra-event-type", 5);
        PersistableBundle extras = extras("intent-action-update-group", "g1");
        extras.putPersistableBundle("extra-group-event", event);
        run("g1", extras);

        User group = store.getUser("g1");
        assertEquals("Team", group.getUserName());
        assertTrue(group.getGroup().isSynced());
        assertEquals("u2,5,", store.getMessagesInChat("g1").get(0).getContent());
    }

    @Test
    public void fetchGroupJobCreatesTheGroupOrRetriesKeepingItsJobId() {
        // First run before the group exists on the server. The job must ask to be retried, keep
        // its stored id and create nothing locally. The same id is then run again after seeding.
        NetworkJobService failed = run("g1", extras("intent-action-fetch-and-create-group", "g1"));
        assertTrue(shadowOf(failed).getIsRescheduleNeeded());
        assertTrue(store.getJobId("g1", false) != -1);
        assertNull(store.getUser("g1"));

        seedGroup();
        NetworkJobService job = run("g1", extras("intent-action-fetch-and-create-group", "g1"));
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(-1, store.getJobId("g1", false));
        User group = store.getUser("g1");
        assertTrue(group.isGroupBool() && group.getGroup().isActive() && group.getGroup().isSynced());
        assertEquals("u2", group.getGroup().getAdminUids().get(0));
        // A successful fetch also creates the group's chat entry.
        assertEquals("g1", store.getAllChats().get(0).getChatId());
    }

    @Test
    public void userGroupsJobFetchesGroupsThenUserData() {
        seedGroup();
        // The user's group list names g1, and the user name "Me" is fetched after the groups.
        // Data-fetched then becomes the first posted event.
        db.child("users/me/groups/g1").setValue(true);
        db.child("users/me/userName").setValue("Me");
        run("me", extras("intent-action-fetch-user-groups", "me"));

        assertTrue(store.getUser("g1").isGroupBool());
        assertEquals("Me", store.getUser("me").getUserName());
        assertTrue(PrefsUtils.isUserDataFetched());
        assertTrue(events.get(0) instanceof UserDataFetchedEvent);
    }

    @Test
    public void cancelAndStopKeepTheJobIdOnlyWhileItCanRunAgain() {
        // The job is only scheduled, never run. `onStopJob` returning true means it wants to run
        // again, so its id must stay stored. `cancel` then removes the pending job itself.
        NetworkJobService.schedule(app, "m1", extras("intent-action-send-message", "m1"));
        int jobId = store.getJobId("m1", false);
        NetworkJobService service = new NetworkJobService();
        assertTrue(service.onStopJob(params(JobSchedulerSingleton.getInstance().getPendingJob(jobId))));
        assertEquals(jobId, store.getJobId("m1", false));

        NetworkJobService.cancel("m1");
        assertNull(JobSchedulerSingleton.getInstance().getPendingJob(jobId));
    }
}
