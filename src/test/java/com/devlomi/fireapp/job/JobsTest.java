/*
 * Robolectric tests for the background jobs. Each test schedules a job, runs it through the
 * inherited `run` (by job id) or `runTag` (by tag) helpers, then checks what it left behind: the
 * fake Firebase database `db`, the local `store`, `PrefsUtils` flags, the posted `events` list and
 * the job's finish and reschedule flags. Contact sync reads from a fixed one-row provider
 * registered under the contacts authority, so it runs the same way on every machine.
 */
package com.devlomi.fireapp.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.devlomi.fireapp.TestDatabase.read;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.shared.bus.events.ContactsSyncedEvent;

import com.devlomi.fireapp.model.constants.LastSeenState;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.services.FCMRegistrationService;
import com.devlomi.fireapp.utils.JobSchedulerSingleton;
import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobsTest extends JobTestBase {

    /**
     * Saves a status with a fixed timestamp of 1 under the given user, so the delete and seen jobs
     * have a local row to act on.
     */
    void saveStatus(String uid, String statusId) {
        Status status = new Status();
        status.setStatusId(statusId);
        status.setTimestamp(1);
        store.saveStatus(uid, status);
    }

    @Test
    public void saveTokenJobSavesTheCurrentTokenOnce() {
        // The second argument is null here. The job is then run under id -6, which is where it is
        // expected to be scheduled. Passing means the current FCM token ended up at users/me/token
        // and the job finished without asking to run again.
        SaveTokenJob.schedule(app, null);
        SaveTokenJob job = run(SaveTokenJob.class, -6);

        assertEquals(FirebaseInstanceId.getInstance().getToken(), read(db.child("users/me/token")));
        assertTrue(PrefsUtils.isTokenSaved());
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void saveTokenJobRetriesWhileNobodyIsSignedIn() {
        // With `fireapp.uid` cleared nobody is signed in. Here the registration service's start
        // command comes before running id -6. The job must leave the token unsaved and request a
        // reschedule instead of finishing for good.
        System.clearProperty("fireapp.uid");
        Robolectric.buildService(FCMRegistrationService.class).create().startCommand(0, 1);
        SaveTokenJob job = run(SaveTokenJob.class, -6);

        assertFalse(PrefsUtils.isTokenSaved());
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void setLastSeenJobWritesLastSeenInTheBackground() {
        // Marks the app as backgrounded before scheduling. The job should then write online=false
        // with a numeric lastSeen, and record LAST_SEEN as the local state.
        MyApp.activityPaused();
        SetLastSeenJob.schedule(app);
        run(SetLastSeenJob.class, -5);

        Map<?, ?> presence = (Map<?, ?>) read(db.child("presence/me"));
        assertEquals(false, presence.get("online"));
        assertTrue(presence.get("lastSeen") instanceof Long);
        assertEquals(LastSeenState.LAST_SEEN, PrefsUtils.getLastSeenState());
    }

    @Test
    public void syncContactsJobStoresMatchedUsers() {
        // Bob's local number "050-123-4567" has no country code, yet u2 ("+972501234567") is
        // expected to match it. u3 matches no contact and must not be stored.
        db.child("users/u2/phone").setValue("+972501234567");
        db.child("users/u3/phone").setValue("+15559876543");
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());

        SyncContactsJob.schedule(app);
        // No deadline, so the sync waits for a network.
        assertFalse(JobSchedulerSingleton.getInstance().getPendingJob(-3).hasLateConstraint());
        // -3 is the id the contacts sync job is scheduled under, as the pending-job lookup above
        // already relies on.
        SyncContactsJob job = run(SyncContactsJob.class, -3);

        assertEquals("Bob", store.getUser("u2").getUserName());
        assertNull(store.getUser("u3"));
        assertTrue(PrefsUtils.isContactsSynced());
        // The first event posted during the run must be the contacts-synced event.
        assertTrue(events.get(0) instanceof ContactsSyncedEvent);
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void periodicContactsSyncJobStoresMatchedUsers() {
        db.child("users/u2/phone").setValue("+972501234567");
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());

        // The periodic job is located and run by its tag, not by a numeric id.
        PeriodicContactsSyncJob.schedule();
        runTag("sync-contacts-tag");

        assertEquals("Bob", store.getUser("u2").getUserName());
    }

    @Test
    public void backupMessagesJobWritesTheStoredMessages() throws Exception {
        Message message = new Message();
        message.setMessageId("m1");
        message.setContent("hello");
        store.save(message);

        BackupMessagesJob.schedule();
        runTag("backup-messages");

        // The backup lands in the app's files directory. Only the quoted content "hello" is
        // asserted, so the rest of the JSON layout is left free.
        String backup = new String(Files.readAllBytes(new File(app.getFilesDir(), "messages-backup.json").toPath()));
        assertTrue(backup.contains("\"hello\""));
    }

    @Test
    public void deleteStatusJobDeletesTheLocalStatus() {
        saveStatus("u2", "s1");

        DeleteStatusJob.schedule("u2", "s1");
        runTag("delete-status-tag");

        assertNull(store.getStatus("s1"));
    }

    @Test
    public void setStatusSeenJobMarksSeenOnTheServerThenLocally() {
        saveStatus("u2", "s1");

        SetStatusSeenJob.schedule("u2", "s1");
        runTag("set-status-seen-tag");

        // The seen flag is written under the viewer's uid ("me") at statusSeen/u2/s1. Only after
        // that is the local status marked as sent-seen.
        assertEquals(true, read(db.child("statusSeen/u2/s1/me")));
        assertTrue(store.getStatus("s1").isSeenSent());
    }

    @Test
    public void unknownTagGivesNoJob() {
        // An unrecognised tag makes the job creator return null instead of a job.
        assertNull(new AppJobCreator().create("no-such-tag"));
    }

    // The device's contacts: one row, Bob, saved without the country code.
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has exactly two values, so callers must request exactly two columns.
            // `MatrixCursor` rejects a row whose length differs from its column count, and the row
            // fills whichever columns the projection names, in order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Bob", "050-123-4567"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
