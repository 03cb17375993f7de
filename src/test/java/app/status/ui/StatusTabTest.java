/*
 * Robolectric tests for the status tab of the main screen. They cover the list of other users'
 * statuses with its section headers, the viewer that marks statuses seen, the user's own row, and
 * uploads of camera photos, picked media and text statuses. Each test seeds Realm and the database
 * reference, launches MainActivity, turns the pager to the status page, and drives the fragment
 * through clicks or its public methods. Uploads that finish asynchronously are awaited with
 * waitFor. Results are checked in Realm, in the database through TestDatabase.read, in scheduled
 * jobs and in toasts.
 */
package app.status.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.devlomi.fireapp.TestDatabase.read;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.devlomi.fireapp.activities.CameraActivity;
import com.devlomi.fireapp.activities.ImageEditorActivity;
import com.devlomi.fireapp.activities.MyStatusActivity;
import com.devlomi.fireapp.activities.TextStatusActivity;
import com.devlomi.fireapp.activities.ViewStatusActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.model.TextStatus;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.utils.FireConstants;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.StatusRepository;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.paki.fireapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {

    private static final String ME = "me";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private StatusFragment fragment;

    @Before
    public void setUp() {
        System.setProperty("fireapp.uid", ME);
        System.setProperty("fireapp.phone", "+100");
        // Each test starts from an empty Realm and an empty database root, so data seeded by an
        // earlier test cannot appear in the list.
        Realm.getDefaultInstance().executeTransaction(r -> r.deleteAll());
        FirebaseDatabase.getInstance().getReference().removeValue();
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Stores real JPEG bytes, Base64-encoded without line breaks, as the user's thumbnail
        // preference.
        PrefsUtils.setMyThumbImg(Base64.encodeToString(jpeg(), Base64.NO_WRAP));
    }

    @Test
    public void listShowsHeadersAboveUnseenAndSeenUsersAndTapOpensViewer() {
        // The timestamps make unseen Alice (10 min ago) newer than unseen Bob (20 min ago), while
        // Carol is the only seen user even though she is newest. The expected order therefore puts
        // unseen users first, newest first, and seen users after them.
        seed("bob", "Bob", "b1", 20, false);
        seed("carol", "Carol", "c1", 5, true);
        seed("alice", "Alice", "a1", 10, false);
        launch();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_status);
        assertEquals("Alice,Bob,Carol", names(list));
        // Headers sit above Alice, the first unseen row, and above Carol, the first seen row. Bob
        // gets none.
        assertEquals("true,false,true", headers(list));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.ad_view).getVisibility());

        // By the order checked above, child 1 is Bob. The viewer is told whose statuses to show
        // through the uid extra.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewStatusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bob", started.getStringExtra("uid"));

        // Once every status is seen only the top header is left.
        RealmHelper.getInstance().setStatusSeen("a1");
        RealmHelper.getInstance().setStatusSeen("b1");
        // The headers below are read after refreshSafely, which makes the list pick up the new
        // seen flags from Realm.
        fragment.refreshSafely();
        assertEquals("true,false,false", headers(list));
    }

    @Test
    public void viewerShowsStatusesAndMarksEachSeen() {
        seed("bob", "Bob", "b1", 20, false);
        seed("bob", "Bob", "b2", 10, false);
        Intent intent = new Intent(app, ViewStatusActivity.class).putExtra("uid", "bob");
        ViewStatusActivity viewer = Robolectric.buildActivity(ViewStatusActivity.class, intent).setup().get();
        // b1 is the older of Bob's two statuses. Opening the viewer marks only b1 seen, so the
        // viewer starts from the oldest status.
        assertTrue(RealmHelper.getInstance().getStatus("b1").isSeen());
        assertFalse(RealmHelper.getInstance().getStatus("b2").isSeen());

        // A tap on the root moves on to b2 and marks it seen. That also sets the user's all-seen
        // flag, and a set-status-seen job has been scheduled for each id.
        viewer.findViewById(R.id.view_status_root).performClick();
        assertTrue(RealmHelper.getInstance().getStatus("b2").isSeen());
        assertTrue(StatusRepository.getInstance().getUserStatuses("bob").isAreAllSeen());
        assertTrue(scheduled("set-status-seen-tag").containsAll(Arrays.asList("b1", "b2")));
        // A tap after the last status ends the viewer.
        viewer.findViewById(R.id.view_status_root).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void ownRowAsksForANewStatusOrShowsTheLatest() {
        launch();
        View view = fragment.getView();
        // With no own status, the row asks the user to add one and hides both the view-my-statuses
        // button and the status ring.
        assertEquals(app.getString(R.string.tap_to_add_status), text(view, R.id.tv_last_status_time));
        assertEquals(View.GONE, view.findViewById(R.id.btn_view_my_statuses).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.circular_status_view).getVisibility());
        view.findViewById(R.id.row_status_container).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera is started for a result with 9514 as its request code.
        assertEquals(9514, camera.requestCode);

        // A type 3 status carries a TextStatus, and the own row shows its text in place of the
        // profile image.
        Status status = new Status();
        status.setStatusId("mine");
        status.setType(3);
        status.setTimestamp(System.currentTimeMillis());
        status.setTextStatus(new TextStatus("mine", "Hello", "#C62828"));
        RealmHelper.getInstance().saveStatus(ME, status);
        // The test relies on this pause and resume cycle for the row to reflect the saved status.
        controller.pause().resume();
        assertEquals("Hello", text(view, R.id.tv_text_status));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_text_status).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.profile_image).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.circular_status_view).getVisibility());

        // With a status present, a tap on the row opens the viewer on ME instead of the camera.
        view.findViewById(R.id.row_status_container).performClick();
        assertEquals(ME, shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));
        view.findViewById(R.id.btn_view_my_statuses).performClick();
        assertEquals(MyStatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPhotoOpensEditorAndIsUploadedAsImageStatus() throws IOException {
        launch();
        fragment.getView().findViewById(R.id.row_status_container).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        String photo = file("photo.jpg", jpeg()).getPath();
        // The camera's answer is result code 101 with the photo path in path_result. The fragment
        // responds by starting the image editor for a result, with request code 52.
        shadowOf(activity).receiveResult(camera.intent, 101, new Intent().putExtra("path_result", photo));

        IntentForResult editorRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(52, editorRequest.requestCode);
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, editorRequest.intent).setup().get();
        editor.findViewById(R.id.btn_send_edited_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's own result intent is handed back unchanged, so the upload sees the extras
        // the editor really sets.
        shadowOf(activity).receiveResult(editorRequest.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // The upload completes asynchronously, so the test polls until Realm holds one own status.
        waitFor(() -> myStatusCount() == 1);
        Status uploaded = StatusRepository.getInstance().getUserStatuses(ME).getStatuses().first();
        assertEquals(1, uploaded.getType());
        // content is a file URI whose path must exist on disk. The database copy under
        // statusRef/ME/id records type 1, and a delete-status-tag job is scheduled for the same
        // id.
        assertTrue(new File(Uri.parse(uploaded.getContent()).getPath()).isFile());
        assertEquals(1, ((Number) ((Map<?, ?>) read(FireConstants.statusRef.child(ME).child(uploaded.getStatusId()))).get("type")).intValue());
        assertTrue(scheduled("delete-status-tag").contains(uploaded.getStatusId()));
        assertEquals(app.getString(R.string.status_uploaded), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getString(R.string.tap_to_add_status).equals(text(fragment.getView(), R.id.tv_last_status_time)));
    }

    @Test
    public void pickedMediaIsOpenedUploadedOrRefused() throws IOException {
        launch();
        // Picked media arrives as request 104 with ClipData. A URI for a file that doesn't exist
        // produces the not-found toast.
        fragment.handleActivityResult(104, picked(new File(app.getCacheDir(), "missing.jpg")));
        assertEquals(app.getString(R.string.image_video_not_found), ShadowToast.getTextOfLatestToast());

        File longVideo = file("long.mp4", new byte[16]);
        // Only long.mp4 gets a duration, 31000 ms; short.mp4 has none. That one over-long video
        // refuses the whole pick, and the later count of 4 includes nothing from it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(longVideo)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "31000");
        File video = file("short.mp4", new byte[16]);
        fragment.handleActivityResult(104, picked(video, longVideo));
        assertEquals(app.getString(R.string.video_length_is_too_long), ShadowToast.getTextOfLatestToast());

        File one = file("one.jpg", jpeg());
        // A single picked image goes to the editor instead of straight to upload, so nothing is
        // stored yet.
        fragment.handleActivityResult(104, picked(one));
        assertEquals(ImageEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, myStatusCount());

        // Three picked items upload directly, and the 102 result with a video path adds a fourth.
        // short.mp4 is uploaded twice, which is why two statuses have type 2.
        fragment.handleActivityResult(104, picked(one, file("two.jpg", jpeg()), video));
        fragment.handleActivityResult(102, new Intent().putExtra("path_result", video.getPath()));
        waitFor(() -> myStatusCount() == 4);
        int videos = 0;
        for (Status status : StatusRepository.getInstance().getUserStatuses(ME).getStatuses()) {
            videos += status.getType() == 2 ? 1 : 0;
        }
        assertEquals(2, videos);
    }

    @Test
    public void textStatusFromItsScreenIsUploaded() {
        launch();
        activity.findViewById(R.id.text_status_fab).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        TextStatusActivity screen = Robolectric.buildActivity(TextStatusActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_text_status)).setText("Out for lunch");
        // One colour change gives #C62828, as the stored backgroundColor shows.
        screen.findViewById(R.id.btn_change_color).performClick();
        screen.findViewById(R.id.btn_send_text_status).performClick();
        // The text screen's own result intent is fed back to the main activity as the answer to
        // the fab's request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        waitFor(() -> myStatusCount() == 1);
        Status status = StatusRepository.getInstance().getUserStatuses(ME).getStatuses().first();
        assertEquals(3, status.getType());
        // Text statuses are stored under textStatus/ME/id with text and backgroundColor fields,
        // and the own row shows the text.
        Map<?, ?> stored = (Map<?, ?>) read(FireConstants.textStatus.child(ME).child(status.getStatusId()));
        assertEquals("Out for lunch", stored.get("text"));
        assertEquals("#C62828", stored.get("backgroundColor"));
        assertEquals("Out for lunch", text(fragment.getView(), R.id.tv_text_status));
    }

    @Test
    public void withoutConnectionNothingIsUploaded() throws IOException {
        launch();
        // A null active network makes the device report no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        fragment.uploadTextStatus(new TextStatus(null, "hi", "#000000"));
        fragment.sendImage(file("photo.jpg", jpeg()).getPath());
        // Each of the two calls shows one toast, and the latest is the no-connection text.
        // Counting from the earlier total leaves out toasts shown during launch.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Idling lets any posted work run before the database and Realm are checked to be empty.
        idle();
        assertNull(read(FireConstants.textStatus.child(ME)));
        assertNull(read(FireConstants.statusRef.child(ME)));
        assertEquals(0, myStatusCount());
    }

    @Test
    public void searchFiltersUsersByName() {
        seed("alice", "Alice", "a1", 10, false);
        seed("bob", "Bob", "b1", 20, false);
        launch();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_status);
        // ALI matches Alice, so matching ignores case. Closing search restores the full list in
        // its earlier order.
        fragment.filterStatuses("ALI");
        assertEquals("Alice", names(list));
        fragment.onSearchClose();
        assertEquals("Alice,Bob", names(list));
    }

    /**
     * Sets the pager to page 1 and takes the fragment from the adapter at that position. It then
     * idles the main looper so posted loads finish before any assertion.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        fragment = (StatusFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        idle();
    }

    /**
     * Writes the user and one type 1 status to Realm, and mirrors the status's type and timestamp
     * under statusRef/uid/statusId. minutesAgo * 60000L is computed as a long, so 20 minutes
     * becomes 1,200,000 ms before the subtraction.
     */
    private static void seed(String uid, String name, String statusId, int minutesAgo, boolean seen) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        RealmHelper.getInstance().save(user);
        Status status = new Status();
        status.setStatusId(statusId);
        status.setType(1);
        status.setTimestamp(System.currentTimeMillis() - minutesAgo * 60000L);
        status.setSeen(seen);
        RealmHelper.getInstance().saveStatus(uid, status);
        Map<String, Object> value = new HashMap<>();
        value.put("type", 1);
        value.put("timestamp", status.getTimestamp());
        FireConstants.statusRef.child(uid).child(statusId).setValue(value);
    }

    /**
     * Collects the extra-status-id of each job request with the given tag, or an empty string for
     * a request without that extra.
     */
    private static List<String> scheduled(String tag) {
        List<String> ids = new ArrayList<>();
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            ids.add(request.getExtras().getString("extra-status-id", ""));
        }
        return ids;
    }

    /**
     * Joins the usernames of the attached rows in on-screen order. It lays out first so every row
     * is a child.
     */
    private static String names(RecyclerView list) {
        layout(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.tv_status_username));
        }
        return out.toString();
    }

    // Whether the decoration leaves room for a header above each row.
    private static String headers(RecyclerView list) {
        layout(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // getTopDecorationHeight reads the top inset the list's item decorations gave the row,
            // so a row reports true only when it was given header space.
            out.append(i == 0 ? "" : ",").append(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)) > 0);
        }
        return out.toString();
    }

    /**
     * Idles first so pending adapter updates land. It then measures at exactly 480 by 1600 px and
     * lays out, so the list attaches its rows.
     */
    private static void layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /**
     * id must name a TextView inside parent, or the cast or lookup fails.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns zero when the user has no UserStatuses record yet, as before the first upload.
     */
    private static int myStatusCount() {
        UserStatuses mine = StatusRepository.getInstance().getUserStatuses(ME);
        return mine == null ? 0 : mine.getStatuses().size();
    }

    /**
     * The first file creates the ClipData and the rest are added as items, so at least one file is
     * required.
     */
    private static Intent picked(File... files) {
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    /**
     * Writes into the cache directory, replacing any file with the same name.
     */
    private File file(String name, byte[] bytes) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * A blank 40x40 bitmap compressed at quality 80 gives real JPEG bytes that image decoders
     * accept.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }


    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, for about 5
     * seconds in all. It then asserts the condition, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs the tasks due now on the main looper without advancing the clock for delayed ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
