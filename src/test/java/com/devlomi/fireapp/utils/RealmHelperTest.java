/*
 * Tests `RealmHelper` and `StatusRepository` against the default Realm, which is wiped before
 * every test, with "me" as the signed-in uid. Covered are pruning and ordering of statuses in live
 * results, the job-id slots for a message's send and voice jobs, one pending state per message,
 * and group event messages with their display text. Assertions on `RealmResults` taken before a
 * change rely on those results updating live.
 */
package com.devlomi.fireapp.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.PendingMessageStat;
import com.devlomi.fireapp.model.realms.RealmMessages;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RealmHelperTest {
    private final RealmHelper helper = RealmHelper.getInstance();
    /**
     * `now` is fixed once per test instance, so every timestamp in a test is relative to the same
     * instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        System.setProperty("fireapp.uid", "me");
        // Sets the own uid and empties every Realm table in one transaction, so results start
        // empty.
        Realm.getDefaultInstance().executeTransaction(r -> r.deleteAll());
    }

    private static Status status(String id, long timestamp, boolean seen) {
        Status status = new Status();
        status.setStatusId(id);
        status.setType(1);
        status.setTimestamp(timestamp);
        status.setSeen(seen);
        return status;
    }

    private static List<String> userIds(List<UserStatuses> all) {
        List<String> ids = new ArrayList<>();
        for (UserStatuses userStatuses : all) {
            ids.add(userStatuses.getUserId());
        }
        return ids;
    }

    @Test
    public void deleteOldStatusesKeepsOwnAndFetchedOnes() {
        // "mine" belongs to the own user, and "a1" is on the keep list. "a2" and "b1" are neither,
        // so they must go.
        helper.saveStatus("me", status("mine", now - 1000, false));
        helper.saveStatus("ann", status("a1", now - 3000, true));
        helper.saveStatus("ann", status("a2", now - 2000, false));
        helper.saveStatus("bob", status("b1", now - 1000, false));

        helper.deleteOldStatuses(Collections.singletonList("a1"));

        assertNotNull(helper.getStatus("mine"));
        assertNotNull(helper.getStatus("a1"));
        assertNull(helper.getStatus("a2"));
        assertNull(helper.getStatus("b1"));
        UserStatuses ann = StatusRepository.getInstance().getUserStatuses("ann");
        assertEquals(1, ann.getStatuses().size());
        assertTrue(ann.isAreAllSeen());
        // Ann's summary is recomputed from what remains. Only a1 is left, seen, so all are seen
        // and the last timestamp is now-3000.
        assertEquals(now - 3000, ann.getLastStatusTimestamp());
        // bob has no status left, so he drops out of the list
        assertEquals(Collections.singletonList("ann"), userIds(StatusRepository.getInstance().getAllStatuses()));
    }

    @Test
    public void allStatusesStayLiveWithUnseenFirst() {
        // Taken while empty and reused unchanged, because these results update live as statuses
        // are saved and deleted.
        RealmResults<UserStatuses> all = StatusRepository.getInstance().getAllStatuses();
        assertTrue(all.isEmpty());

        helper.saveStatus("ann", status("a1", now - 5000, true));
        helper.saveStatus("bob", status("b1", now - 9000, false));
        helper.saveStatus("cid", status("c1", now - 1000, true));
        helper.saveStatus("me", status("m1", now, false));
        // The own user is excluded. Bob, with an unseen status, comes first. The all-seen users
        // follow, cid (now-1000) before ann (now-5000).
        assertEquals(Arrays.asList("bob", "cid", "ann"), userIds(all));

        // an older unseen status goes before ann's newer one and moves her to the unseen part
        helper.saveStatus("ann", status("a0", now - 6000, false));
        assertEquals(Arrays.asList("ann", "bob", "cid"), userIds(all));
        UserStatuses ann = all.first();
        // Statuses are expected oldest first, so a1 (now-5000) is last after the new a0
        // (now-6000).
        assertEquals("a1", ann.getStatuses().last().getStatusId());

        // an expired status stays stored but is filtered out
        helper.saveStatus("cid", status("c0", now - TimeUnit.HOURS.toMillis(25), true));
        assertEquals(2, all.last().getStatuses().size());
        // c0 is 25 hours old, past the 24-hour window, so only c1 is in the filtered list.
        assertEquals(1, all.last().getFilteredStatuses().size());

        // Removing ann's only unseen status makes her all-seen again and moves her back to last.
        helper.deleteStatus("ann", "a0");
        assertEquals(Arrays.asList("bob", "cid", "ann"), userIds(all));
    }

    @Test
    public void voiceAndMessageJobsOfOneMessageKeepSeparateIds() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertEquals(-1, helper.getJobId("m1", false));

        PersistableBundle send = new PersistableBundle();
        send.putString("action-type", "intent-action-send-message");
        PersistableBundle voice = new PersistableBundle();
        voice.putString("action-type", "intent-action-update-voice-message-state");
        NetworkJobService.schedule(context, "m1", send);
        NetworkJobService.schedule(context, "m1", voice);
        // Scheduling the send job a second time reuses its stored id. Only two network jobs are
        // pending afterwards, one send and one voice.
        NetworkJobService.schedule(context, "m1", send);

        int sendId = helper.getJobId("m1", false);
        int voiceId = helper.getJobId("m1", true);
        assertNotEquals(sendId, voiceId);
        int networkJobs = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            networkJobs += job.getService().getClassName().equals(NetworkJobService.class.getName()) ? 1 : 0;
        }
        assertEquals(2, networkJobs);
        assertEquals("intent-action-update-voice-message-state", scheduler.getPendingJob(voiceId).getExtras().getString("action-type"));

        // `cancel` removes only the send job; the voice job stays pending.
        NetworkJobService.cancel("m1");
        assertNull(scheduler.getPendingJob(sendId));
        assertNotNull(scheduler.getPendingJob(voiceId));

        // Clearing the send slot leaves the voice slot's id untouched.
        helper.deleteJobId("m1", false);
        assertEquals(-1, helper.getJobId("m1", false));
        assertEquals(voiceId, helper.getJobId("m1", true));
    }

    @Test
    public void pendingStatsKeepOneEntryPerMessage() {
        // Live results, so the later saves and the delete show up without querying again.
        RealmResults<PendingMessageStat> pending = helper.getPendingMessageStats();
        helper.savePendingMessageStat("me", "m1", 1);
        // The second save for m1 replaces state 1 with 3 instead of adding a row. The voice save
        // for m1 does not add a third entry to these results either.
        helper.savePendingMessageStat("me", "m1", 3);
        helper.savePendingMessageStat("me", "m2", 2);
        helper.savePendingVoiceMessageStat("me", "m1", true);

        assertEquals(2, pending.size());
        assertEquals("m1", pending.get(0).getMessageId());
        assertEquals(3, pending.get(0).getStat());

        // Deleting by message id leaves only m2 in the live results.
        helper.deletePendingMessageStat("m1");
        assertEquals(1, pending.size());
        assertEquals("m2", pending.first().getMessageId());
    }

    @Test
    public void groupEventIsStoredAndNamesMembers() {
        User ann = new User();
        ann.setUid("ann");
        ann.setUserName("Ann");
        User bob = new User();
        bob.setUid("bob");
        bob.setPhone("+100");
        User group = new User();
        group.setUid("g1");
        group.setGroupBool(true);
        RealmList<User> members = new RealmList<>(ann, bob);

        // Builds an event whose start is the own uid, with type 4 and null as the last argument,
        // for group g1 under message id e1. It is stored as a message of type 9999 in chat g1.
        new GroupEvent("me", 4, null).createGroupEvent(group, "e1");

        Message message = RealmMessages.findMessage("e1");
        assertEquals(9999, message.getType());
        assertEquals("g1", message.getChatId());
        assertEquals("You left", GroupEvent.extractString(message.getContent(), members));
        // Content "ann,2,bob" turns each uid into the member's name, or into the phone when no
        // name is set, as with bob's "+100".
        assertEquals("Ann added +100", GroupEvent.extractString("ann,2,bob", members));
    }
}
