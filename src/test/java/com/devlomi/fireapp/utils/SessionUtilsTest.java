/*
 * Tests `SessionUtils` presence, message-state writes and profile-photo upload and download
 * against Firebase database and storage under Robolectric. Identity comes from the `fireapp.uid`
 * and `fireapp.phone` system properties, set before each test and cleared after it. Database
 * completions arrive only when the main looper is idled. Storage work needs polling with `await`
 * until its callback fires.
 */
package com.devlomi.fireapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.devlomi.fireapp.job.SetLastSeenJob;
import com.devlomi.fireapp.model.constants.LastSeenState;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.TestDatabase;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SessionUtilsTest {

    @Before
    public void setUp() {
        System.setProperty("fireapp.uid", "me");
        System.setProperty("fireapp.phone", "+15550001");
        // Empties the whole database and the local Realm. `idle()` then lets the queued removal
        // complete before the test starts.
        FirebaseDatabase.getInstance().getReference().removeValue();
        Realm.getDefaultInstance().executeTransaction(r -> r.deleteAll());
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("fireapp.uid");
        System.clearProperty("fireapp.phone");
    }

    /**
     * Runs the tasks queued on the main looper, where database completions are delivered. Until
     * this runs, callbacks such as the stat callback stay unset.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Storage work runs on a worker thread and completes on the main looper.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, then fails if the condition
        // never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Object read(String path) {
        return TestDatabase.read(FirebaseDatabase.getInstance().getReference(path));
    }

    /**
     * Writes a 300x200 PNG into the cache directory, so upload and thumbnail code get a decodable
     * image.
     */
    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void lastSeenJobWritesPresenceAndRecordsTheState() {
        // `onStartJob` gets null params; the written presence depends only on the resumed or
        // paused state set just before.
        SetLastSeenJob job = Robolectric.setupService(SetLastSeenJob.class);

        MyApp.activityResumed();
        job.onStartJob(null);
        idle();
        assertEquals(true, ((Map<?, ?>) read("presence/me")).get("online"));
        assertEquals(LastSeenState.ONLINE, PrefsUtils.getLastSeenState());

        // Taken before going to the background, so the written lastSeen must be at or after it.
        long before = System.currentTimeMillis();
        MyApp.activityPaused();
        job.onStartJob(null);
        idle();
        Map<?, ?> presence = (Map<?, ?>) read("presence/me");
        assertEquals(false, presence.get("online"));
        assertTrue((Long) presence.get("lastSeen") >= before);
        assertEquals(LastSeenState.LAST_SEEN, PrefsUtils.getLastSeenState());
    }

    @Test
    public void presenceNeedsASignedInUser() {
        System.clearProperty("fireapp.uid");
        // With no uid, `setOnline` must write nothing under presence and leave the stored
        // last-seen state at 0.
        assertNull(SessionUtils.getUid());
        assertFalse(MediaUtils.isLoggedIn());

        SessionUtils.setOnline();
        idle();
        assertNull(read("presence"));
        assertEquals(0, PrefsUtils.getLastSeenState());
    }

    @Test
    public void messageStatIsWrittenAndReportedAsSuccess() {
        AtomicReference<Boolean> stat = new AtomicReference<>();
        AtomicReference<Boolean> voice = new AtomicReference<>();
        SessionUtils.updateMessageStat("me", "m1", 3, stat::set);
        SessionUtils.updateVoiceMessageStat("me", "m2", voice::set);
        // Nothing is reported before the looper runs, which shows the callback is asynchronous.
        assertNull(stat.get());
        idle();

        assertEquals(Boolean.TRUE, stat.get());
        assertEquals(Boolean.TRUE, voice.get());
        // The database returns numbers as `Long`, hence 3L.
        assertEquals(3L, read("messageStat/me/m1"));
        assertEquals(true, read("voiceMessageStat/me/m2"));
    }

    @Test
    public void uploadProfilePhotoStoresFileUrlAndThumb() throws Exception {
        User me = new User();
        me.setUid("me");
        RealmHelper.getInstance().save(me);
        File photo = image("crop.png");

        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        SessionUtils.uploadProfilePhoto(photo.getPath(), uploaded::set);
        await(() -> uploaded.get() != null);
        assertTrue(uploaded.get());

        // Storage keeps uploaded files under firebase-storage in the cache directory, at the
        // upload path, which keeps the original file name. The photo URL is the file URI of that
        // stored file.
        File stored = new File(RuntimeEnvironment.getApplication().getCacheDir(), "firebase-storage/profile_photos/me/crop.png");
        assertTrue(Files.readAllBytes(stored.toPath()).length > 0);
        Map<?, ?> record = (Map<?, ?>) read("users/me");
        assertEquals(Uri.fromFile(stored).toString(), record.get("photo"));
        String thumb = (String) record.get("thumbImg");
        // The thumbnail is Base64 text that must decode to bytes. The same string is kept in
        // preferences.
        assertTrue(Base64Utils.decode(thumb).length > 0);
        assertEquals(thumb, PrefsUtils.getMyThumbImg());

        // The local user row gets the server photo URL and the path of the original local file.
        User stored2 = StatusRepository.getInstance().getUser("me");
        assertEquals(record.get("photo"), stored2.getPhoto());
        assertEquals(photo.getPath(), stored2.getUserLocalPhoto());
    }

    @Test
    public void loadUserPhotoDownloadsTheServerPhoto() throws Exception {
        File server = image("server.png");
        byte[] bytes = Files.readAllBytes(server.toPath());
        AtomicReference<Boolean> put = new AtomicReference<>();
        // Uploads a photo directly under the friend's storage path, then points users/friend/photo
        // at its file URI. This sets up what `loadUserPhoto` reads.
        FirebaseStorage.getInstance().getReference("profile_photos/friend/p1.png").putFile(Uri.fromFile(server))
                .addOnCompleteListener(task -> put.set(task.isSuccessful()));
        await(() -> put.get() != null);
        String url = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "firebase-storage/profile_photos/friend/p1.png")).toString();
        FirebaseDatabase.getInstance().getReference("users/friend/photo").setValue(url);

        AtomicReference<String> local = new AtomicReference<>();
        SessionUtils.loadUserPhoto("friend", null, false, local::set);
        await(() -> local.get() != null);

        assertNotNull(local.get());
        // The downloaded local file must match the uploaded bytes exactly.
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(new File(local.get()).toPath())));
    }
}
