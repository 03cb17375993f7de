/*
 * Robolectric tests for the chat screen and the screens it opens. They cover rows for each message
 * type, group sender names and events, day headers, selection mode and its menu, storage
 * downloads, uploads and cancel, voice playback and seeking, file and share links, the media
 * viewer, contacts and locations. setUp leaves Realm and the database empty apart from bob, carol
 * and a group grp holding both. Each test saves messages with msg, opens a chat with open, and
 * reads bound rows through row or rowNow. Outcomes are read from Realm, the adapter's media
 * states, the toolbar menu and the next started intent.
 */
package com.devlomi.fireapp.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.messages.adapter.MessagesAdapter;
import app.status.ui.VideoPlayerFragment;

import com.devlomi.fireapp.model.MediaState;
import com.devlomi.fireapp.model.realms.Group;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.RealmLocation;
import com.devlomi.fireapp.model.realms.RealmMessages;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.IntentUtils;
import com.devlomi.fireapp.utils.RealmHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.paki.fireapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * now is fixed for each test, so every message built with the short msg overload shares one
     * timestamp. Tests that need several rows add small offsets to now to set their order.
     */
    private final long now = System.currentTimeMillis();
    private ChatActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        System.setProperty("fireapp.uid", "me");
        System.setProperty("fireapp.phone", "+100");
        Realm.getDefaultInstance().executeTransaction(r -> r.deleteAll());
        FirebaseDatabase.getInstance().getReference().removeValue();
        User bob = user("bob", "Bob", "+200");
        User carol = user("carol", "Carol", "+300");
        // The group is itself a User flagged as a group, with no phone, and its Group lists bob
        // and carol as members.
        User group = user("grp", "Friends", null);
        group.setGroupBool(true);
        Group g = new Group();
        g.setGroupId("grp");
        g.setActive(true);
        g.getUsers().add(bob);
        g.getUsers().add(carol);
        group.setGroup(g);
        RealmHelper.getInstance().save(group);
    }

    private User user(String uid, String name, String phone) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setPhone(phone);
        RealmHelper.getInstance().save(user);
        return user;
    }

    // A message from bob (received types) or from me (sent types), all media state fields filled.
    private Message msg(String id, int type, String chatId, long timestamp, int transferStat) {
        Message m = new Message();
        m.setMessageId(id);
        m.setType(type);
        m.setChatId(chatId);
        // isSentType is read after setType and decides the direction: sent types go from me to the
        // chat, all others from bob to me.
        m.setFromId(m.isSentType() ? "me" : "bob");
        m.setToId(m.isSentType() ? chatId : "me");
        m.setTimestamp(String.valueOf(timestamp));
        m.setContent("content " + id);
        m.setThumb("AAAA");
        m.setVideoThumb("AAAA");
        m.setMetadata("report.pdf");
        m.setFileSize("1 KB");
        m.setMediaDuration("00:05");
        // Every message starts with messageStat 3. Tests that need another value change it in a
        // transaction.
        m.setMessageStat(3);
        m.setDownloadUploadStat(transferStat);
        // Only types 16 and 17 get a contact, Zed with bob's number +200, and only types 18 and 19
        // get a location at 1.5, 2.25.
        if (type == 16 || type == 17) {
            m.setContent("Zed");
            m.setContact(new RealmContact("Zed", new RealmList<>("+200")));
        }
        if (type == 18 || type == 19) m.setLocation(new RealmLocation("Cafe", "1 Main St", 1.5, 2.25));
        RealmHelper.getInstance().save(m);
        return m;
    }

    private Message msg(String id, int type, int transferStat) {
        return msg(id, type, "bob", now, transferStat);
    }

    /**
     * Fills a file in filesDir with size zero bytes and returns its path. name may include a
     * subfolder, but that folder must already exist.
     */
    private String file(String name, int size) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /**
     * Opens ChatActivity with the chat id in the uid extra, runs it through setup, and keeps the
     * message list for row lookups.
     */
    private void open(String chatId) {
        activity = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("uid", chatId)).setup().get();
        rv = activity.findViewById(R.id.rv_messages);
    }

    // Lays every row out, so each position has its view.
    private View row(int position) {
        shadowOf(getMainLooper()).idle();
        return rowNow(position);
    }

    // The row as the adapter binds it now, before anything queued on the main looper runs.
    private View rowNow(int position) {
        // The 60000 px height leaves room for every seeded row, so
        // findViewHolderForAdapterPosition finds a holder. A position that was not laid out would
        // give null and the call would fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView text(int position, int id) {
        return row(position).findViewById(id);
    }

    private MessagesAdapter adapter() {
        return (MessagesAdapter) rv.getAdapter();
    }

    /**
     * Reads an item of the chat toolbar's menu. An id missing from the menu throws.
     */
    private boolean visible(int itemId) {
        return activity.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar_chat).getMenu().findItem(itemId).isVisible();
    }

    /**
     * Drawables loaded separately are different objects, so the test compares their shared
     * constant state instead.
     */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    /**
     * Sleeps first and then idles the main looper, for up to 500 rounds of 10 ms, so work
     * finishing on other threads can post back. It ends with an assertion, so a timeout fails the
     * test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each call takes one intent off the queue of started activities, so repeated calls walk
     * through them in order.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void everyMessageTypeShowsItsRow() {
        // Type 15, last, is a day row that binds nothing and shows no time.
        int[] types = {1, 3, 2, 4, 5, 6, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 30, 31, 77, 15};
        // Each message is one millisecond later than the one before, so row i shows message m i.
        for (int i = 0; i < types.length; i++) {
            msg("m" + i, types[i], "bob", now + i, 3);
        }
        Message quoting = RealmMessages.findMessage("m0");
        Realm.getDefaultInstance().executeTransaction(r -> quoting.setQuotedMessageId("m1"));
        open("bob");

        for (int i = 0; i < types.length - 1; i++) {
            assertEquals(RealmMessages.findMessage("m" + i).getTime(), text(i, R.id.tv_time).getText().toString());
        }
        assertEquals("content m0", text(0, R.id.tv_message_content).getText().toString());
        assertTrue(shows(row(0).findViewById(R.id.message_stat_img), R.drawable.ic_stat_read));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.quoted_message_frame).getVisibility());
        assertEquals("Bob", text(0, R.id.tv_quoted_name).getText().toString());
        assertEquals("content m1", text(0, R.id.tv_quoted_text).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.quoted_message_frame).getVisibility());
        // Position 11 holds type 14. Its extension PDF comes from the metadata report.pdf,
        // upper-cased.
        assertEquals("PDF", text(11, R.id.tv_file_extension).getText().toString());
        // Position 13 holds type 17 and position 15 holds type 19, which match the contact and
        // location that msg sets.
        assertEquals("Zed", text(13, R.id.tv_contact_name).getText().toString());
        assertEquals("1 Main St", text(15, R.id.place_address).getText().toString());
        // All messages fall on one day, so only the first row starts a header and later rows on
        // that day return 0.
        assertTrue(adapter().getHeaderId(0) != 0);
        assertEquals(0, adapter().getHeaderId(5));
    }

    @Test
    public void groupRowsNameTheSenderAndGroupEventsCannotBeSelected() {
        Message fromCarol = msg("g1", 3, "grp", now, 2);
        Message fromStranger = msg("g2", 3, "grp", now + 1, 2);
        msg("g3", 9999, "grp", now + 2, 2);
        // fromId is changed after saving. carol is a group member, so her name is shown. dave is
        // not a saved user, so his row falls back to his fromPhone.
        Realm.getDefaultInstance().executeTransaction(r -> {
            fromCarol.setFromId("carol");
            fromStranger.setFromId("dave");
            fromStranger.setFromPhone("+999");
            // This row's content is a comma-separated list, and it renders as Bob added Carol,
            // with the uids shown as user names.
            RealmMessages.findMessage("g3").setContent("bob,2,carol");
        });
        open("grp");

        assertEquals("Carol", text(0, R.id.tv_username_group).getText().toString());
        assertEquals("+999", text(1, R.id.tv_username_group).getText().toString());
        assertEquals("Bob added Carol", text(2, R.id.tv_group_event).getText().toString());
        // A long press on an event row starts no selection.
        row(2).performLongClick();
        assertFalse(activity.isInActionMode);
        assertTrue(adapter().getSelectedMessages().isEmpty());
    }

    @Test
    public void dayHeadersStartEachDay() {
        Calendar day = Calendar.getInstance();
        // Fixing the hour at 10 keeps d3 on today and puts d1 and d2, one hour apart, on
        // yesterday.
        day.set(Calendar.HOUR_OF_DAY, 10);
        long today = day.getTimeInMillis();
        long yesterday = today - 24 * 3600 * 1000L;
        msg("d1", 3, "bob", yesterday, 2);
        msg("d2", 3, "bob", yesterday + 3600 * 1000L, 2);
        msg("d3", 3, "bob", today, 2);
        open("bob");

        MessagesAdapter adapter = adapter();
        // getHeaderId returns the timestamp of the first message of each day and 0 for the rest.
        // d1 starts yesterday, d2 follows on the same day, and d3 starts today.
        assertEquals(yesterday, adapter.getHeaderId(0));
        assertEquals(0, adapter.getHeaderId(1));
        assertEquals(today, adapter.getHeaderId(2));
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(rv);
        adapter.onBindHeaderViewHolder(header, 2);
        assertEquals("Today", ((TextView) header.itemView.findViewById(R.id.tv_day)).getText().toString());
        // Rebinding one holder from a position without a day to one that starts a day shows that
        // each bind sets the day label's visibility again.
        RecyclerView.ViewHolder none = adapter.onCreateHeaderViewHolder(rv);
        adapter.onBindHeaderViewHolder(none, 1);
        assertEquals(View.GONE, none.itemView.findViewById(R.id.tv_day).getVisibility());
        adapter.onBindHeaderViewHolder(none, 2);
        assertEquals(View.VISIBLE, none.itemView.findViewById(R.id.tv_day).getVisibility());
    }

    @Test
    public void longPressSelectsTapsToggleAndTheLastDeselectionLeavesSelectionMode() {
        msg("a", 3, "bob", now, 2);
        msg("b", 4, "bob", now + 1, 3);
        open("bob");
        TextView count = activity.findViewById(R.id.tv_selected_count);

        // With one text message selected, copy, reply and forward are offered but share is not.
        row(0).performLongClick();
        assertTrue(activity.isInActionMode);
        assertEquals("1", count.getText().toString());
        assertTrue(visible(R.id.menu_item_copy) && visible(R.id.menu_item_reply) && visible(R.id.menu_item_forward));
        assertFalse(visible(R.id.menu_item_share));

        // In selection mode a tap toggles a row. With two messages selected, copy, reply and
        // forward are hidden.
        row(1).performClick();
        assertEquals("2", count.getText().toString());
        assertFalse(visible(R.id.menu_item_copy) || visible(R.id.menu_item_reply) || visible(R.id.menu_item_forward));

        row(0).performClick();
        assertEquals("1", count.getText().toString());
        // Deselecting the last message leaves selection mode, hides the count and clears the
        // toolbar menu.
        row(1).performClick();
        assertFalse(activity.isInActionMode);
        assertEquals(View.GONE, count.getVisibility());
        Menu menu = activity.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar_chat).getMenu();
        assertEquals(0, menu.size());
    }

    @Test
    public void replyIsRefusedForPendingDeletedAndInactiveGroupMessages() {
        Message pending = msg("p", 1, "bob", now, 2);
        // messageStat 0 keeps reply hidden while copy stays available.
        Realm.getDefaultInstance().executeTransaction(r -> pending.setMessageStat(0));
        msg("del", 31, "bob", now + 1, 2);
        open("bob");

        row(0).performLongClick();
        assertFalse(visible(R.id.menu_item_reply));
        assertTrue(visible(R.id.menu_item_copy));
        // exitSelectionMode clears the first selection, so the type 31 row is checked on its own.
        activity.exitSelectionMode();
        row(1).performLongClick();
        assertFalse(visible(R.id.menu_item_reply) || visible(R.id.menu_item_copy) || visible(R.id.menu_item_share) || visible(R.id.menu_item_forward));

        // Marking the group inactive and reopening its chat keeps copy available but hides reply.
        msg("gt", 3, "grp", now, 2);
        Group group = Realm.getDefaultInstance().where(Group.class).equalTo("groupId", "grp").findFirst();
        Realm.getDefaultInstance().executeTransaction(r -> group.setActive(false));
        open("grp");
        row(0).performLongClick();
        assertTrue(visible(R.id.menu_item_copy));
        assertFalse(visible(R.id.menu_item_reply));
    }

    @Test
    public void downloadUploadAndCancelGoThroughStorage() throws Exception {
        // The image is first put in storage at media/img, named after the message id, so the
        // download has a 200 KB object to fetch.
        UploadTask seeded = FirebaseStorage.getInstance().getReference().child("media/img").putFile(Uri.fromFile(new File(file("img.jpg", 200 * 1024))));
        waitFor(seeded::isComplete);
        msg("img", 4, 3);
        Message doc = msg("doc", 13, "bob", now + 1, 4);
        String docPath = file("report.pdf", 1000);
        Realm.getDefaultInstance().executeTransaction(r -> {
            doc.setLocalPath(docPath);
            doc.setMessageStat(0);
        });
        msg("vid", 6, "bob", now + 2, 3);
        open("bob");

        row(0).findViewById(R.id.linear_layout_img_download).performClick();
        // The stat changes to 1 at once, and rowNow, taken before the looper runs, shows the
        // progress bar. Once the download finishes, the stat becomes 2 and the local file holds
        // all 200 KB.
        assertEquals(1, RealmMessages.findMessage("img").getDownloadUploadStat());
        assertEquals(View.VISIBLE, rowNow(0).findViewById(R.id.progress_bar_cancel).getVisibility());
        waitFor(() -> RealmMessages.findMessage("img").getDownloadUploadStat() == 2);
        assertEquals(200 * 1024, new File(RealmMessages.findMessage("img").getLocalPath()).length());

        // Retry on the document row uploads its local file to media/doc, and a copy appears under
        // the cache's firebase-storage folder. The message status then moves to 1.
        row(1).findViewById(R.id.btn_retry).performClick();
        waitFor(() -> RealmMessages.findMessage("doc").getDownloadUploadStat() == 2);
        assertEquals(1000, new File(app.getCacheDir(), "firebase-storage/media/doc").length());
        waitFor(() -> RealmMessages.findMessage("doc").getMessageStat() == 1);

        // The video object is put in storage first as well. Cancel is clicked through rowNow
        // before the looper runs, so it lands while the download is still in progress.
        UploadTask video = FirebaseStorage.getInstance().getReference().child("media/vid").putFile(Uri.fromFile(new File(file("vid.mp4", 1024))));
        waitFor(video::isComplete);
        row(2).findViewById(R.id.linear_layout_video_download).performClick();
        rowNow(2).findViewById(R.id.progress_bar_cancel).performClick();
        // A short sleep and an idle let the cancelled task report back. The stat returns to 3, its
        // seeded value, and no local path is kept.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, RealmMessages.findMessage("vid").getDownloadUploadStat());
        assertNull(RealmMessages.findMessage("vid").getLocalPath());
    }

    @Test
    public void audioPlaysAndPausesKeepingItsPosition() throws IOException {
        Message audio = msg("aud", 10, 2);
        String path = file("song.mp3", 10);
        Realm.getDefaultInstance().executeTransaction(r -> audio.setLocalPath(path));
        // Registers a 5000 ms duration for the file, and the player reports it as the state's max.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        open("bob");

        row(0).findViewById(R.id.voice_play_btn).performClick();
        MediaState state = adapter().getMediaStates().get("aud");
        assertTrue(state.isPlaying());
        assertEquals(5000, state.getMax());
        // Advancing the looper clock by 1000 ms lets the playback updates run, so the pause icon
        // and the wave view appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shows(row(0).findViewById(R.id.voice_play_btn), R.drawable.ic_pause));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.wave_view).getVisibility());

        row(0).findViewById(R.id.voice_play_btn).performClick();
        assertFalse(state.isPlaying());
        // Pausing keeps the position reached, at least 900 ms of the 1000 ms played.
        assertTrue(state.getProgress() >= 900);
        assertTrue(shows(row(0).findViewById(R.id.voice_play_btn), R.drawable.ic_play_arrow));
    }

    // Opens bob's chat with one downloaded voice message whose file lasts durationMs; returns its seek bar.
    private SeekBar openWithVoiceMessage(String id, int durationMs) throws IOException {
        Message audio = msg(id, 12, 2);
        String path = file(id + ".m4a", 10);
        Realm.getDefaultInstance().executeTransaction(r -> audio.setLocalPath(path));
        // The retriever and the player are both given the same duration, so the row and playback
        // agree on the length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(new File(path))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        open("bob");
        return row(0).findViewById(R.id.voice_seekbar);
    }

    @Test
    public void aFirstDragRescalesTheBarFrom100ToTheDurationAndPlayStartsThere() throws IOException {
        SeekBar bar = openWithVoiceMessage("aud2", 4500);
        // Before the first drag the bar's max is 100, so 37 is a percentage. The bar is rescaled
        // to 4500, and the position becomes 4500 * 37 / 100 = 1665 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 37, true);
        assertEquals(4500, bar.getMax());
        assertEquals(1665, adapter().getMediaStates().get("aud2").getProgress());

        row(0).findViewById(R.id.voice_play_btn).performClick();
        assertTrue(adapter().getMediaStates().get("aud2").isPlaying());
        // Play starts from the dragged position, not from zero.
        assertEquals(1665, adapter().getMediaStates().get("aud2").getProgress());
    }

    @Test
    public void aSecondDragOnStoppedAudioMovesWherePlayStarts() throws IOException {
        SeekBar bar = openWithVoiceMessage("aud3", 6000);
        // The first drag, 50 of 100, rescales the bar to 6000. The second value, 4200, is already
        // in milliseconds, and the duration label shows it as 00:04.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4200, true);
        assertEquals("00:04", ((TextView) row(0).findViewById(R.id.tv_duration)).getText().toString());

        row(0).findViewById(R.id.voice_play_btn).performClick();
        assertTrue(adapter().getMediaStates().get("aud3").isPlaying());
        assertEquals(4200, adapter().getMediaStates().get("aud3").getProgress());
    }

    /**
     * Reads a content URI through the app's content resolver, after first checking that the scheme
     * is content. readAllBytes needs Java 9 or later.
     */
    private byte[] read(Uri uri) throws IOException {
        assertEquals("content", uri.getScheme());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void openingAndSharingAFileHandOnAContentLink() throws IOException {
        // The folders are created first because FileOutputStream does not create parent
        // directories.
        new File(app.getFilesDir(), "media").mkdirs();
        new File(app.getCacheDir(), "camera").mkdirs();
        Message doc = msg("doc", 13, 2);
        Message pic = msg("pic", 2, "bob", now + 1, 2);
        String docPath = file("media/doc_report.pdf", 700);
        File picFile = new File(app.getCacheDir(), "camera/pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picFile)) {
            out.write(new byte[300]);
        }
        Realm.getDefaultInstance().executeTransaction(r -> {
            doc.setLocalPath(docPath);
            pic.setLocalPath(picFile.getPath());
        });
        // The document stored under filesDir/media is expected to be handed out behind this
        // content URI.
        Uri docUri = Uri.parse("content://com.paki.fireapp.fileprovider/media/doc_report.pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.viewer";
        viewer.activityInfo.name = "ViewerActivity";
        // An ACTION_VIEW handler is registered for this URI and type, so the view intent resolves
        // and is started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(docUri, "*/*"), viewer);
        open("bob");

        row(0).findViewById(R.id.file_root_container).performClick();
        Intent view = nextStarted();
        assertEquals(docUri, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The receiver can read all 700 bytes through the granted URI.
        assertEquals(700, read(view.getData()).length);

        row(1).performLongClick();
        assertTrue(visible(R.id.menu_item_share));
        // Share goes out as an intent whose EXTRA_INTENT holds the send intent. That intent's
        // stream is the 300-byte picture from the cache's camera folder.
        activity.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar_chat).getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(300, read(share.getParcelableExtra(Intent.EXTRA_STREAM)).length);
    }

    @Test
    public void openingAnImageOrVideoShowsTheViewer() throws IOException {
        Message pic = msg("pic", 2, 2);
        Message mov = msg("mov", 6, "bob", now + 1, 2);
        String picPath = file("pic.jpg", 10);
        String movPath = file("mov.mp4", 10);
        Realm.getDefaultInstance().executeTransaction(r -> {
            pic.setLocalPath(picPath);
            mov.setLocalPath(movPath);
        });
        open("bob");

        row(0).findViewById(R.id.img_msg).performClick();
        MediaViewerActivity imageViewer = Robolectric.buildActivity(MediaViewerActivity.class, nextStarted()).setup().get();
        assertEquals(View.VISIBLE, imageViewer.findViewById(R.id.img_full_media).getVisibility());
        // An image opens in the viewer's image view, with no fragment in the media container.
        assertNull(imageViewer.getSupportFragmentManager().findFragmentById(R.id.media_container));

        row(1).findViewById(R.id.btn_play_video).performClick();
        Intent videoIntent = nextStarted();
        // A video is passed by messageId, and the viewer puts a VideoPlayerFragment in the media
        // container.
        assertEquals("mov", videoIntent.getStringExtra("messageId"));
        ActivityController<MediaViewerActivity> controller = Robolectric.buildActivity(MediaViewerActivity.class, videoIntent).setup();
        MediaViewerActivity viewer = controller.get();
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.media_container) instanceof VideoPlayerFragment);
        View toolbar = viewer.findViewById(R.id.toolbar_media);
        VideoView video = viewer.findViewById(R.id.video_view);

        viewer.findViewById(R.id.btn_play_video).performClick();
        assertTrue(video.isPlaying());
        // After 2100 ms of playback the toolbar and seek bar hide. A tap on the video brings the
        // toolbar back.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.seekbar_video).getVisibility());
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        SeekBar bar = viewer.findViewById(R.id.seekbar_video);
        bar.setMax(5000);
        bar.setProgress(1500);
        // Stopping the drag seeks the video to the bar's 1500 of 5000.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Play after a pause and resume moves the seek bar with the video again.
        controller.pause().resume();
        viewer.findViewById(R.id.btn_play_video).performClick();
        // The bar is zeroed, so the 1500 read after 200 ms must come from the video's position.
        bar.setProgress(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1500, bar.getProgress());
        // After a full destroy, a new viewer for the same intent starts at 1500, so the position
        // outlives the activity.
        controller.pause().stop().destroy();
        MediaViewerActivity reopened = Robolectric.buildActivity(MediaViewerActivity.class, videoIntent).setup().get();
        assertEquals(1500, ((VideoView) reopened.findViewById(R.id.video_view)).getCurrentPosition());
    }

    @Test
    public void contactOpensDetailsOrChatAndLocationOpensTheMap() {
        msg("card", 17, 2);
        Message place = msg("loc", 19, "bob", now + 1, 2);
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.maps";
        maps.activityInfo.name = "MapActivity";
        // A maps handler is registered for the intent that getOpenMapIntent builds for this
        // location.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(IntentUtils.getOpenMapIntent(place.getLocation()), maps);
        open("bob");

        row(0).findViewById(R.id.relative_contact_info).performClick();
        Intent details = nextStarted();
        ContactDetailsActivity contact = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup().get();
        assertEquals("Zed", ((TextView) contact.findViewById(R.id.tv_contact_details_name)).getText().toString());
        // The details screen shows the contact's name and number from the message.
        assertEquals("+200", ((TextView) contact.findViewById(R.id.tv_contact_details_numbers)).getText().toString());

        // Messaging the contact opens bob's chat, because bob's phone, +200, is the contact's
        // number.
        row(0).findViewById(R.id.btn_message_contact).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("uid"));

        row(1).performClick();
        Intent map = nextStarted();
        assertNotNull(map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI begins with the latitude and longitude written to six decimal places.
        assertTrue(map.getData().toString().startsWith("geo:1.500000,2.250000"));
    }
}
