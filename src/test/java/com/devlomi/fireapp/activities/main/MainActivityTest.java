/*
 * Drives the main screen against local Realm and Firebase Database data. setUp clears both stores,
 * sets the signed-in identity through system properties, and seeds two chats: Alice with the newer
 * timestamp and unmuted, Bob older and muted. Tests cover the three tabs and how the floating
 * buttons change per page, search filtering, toolbar navigation, the multi-select action mode for
 * muting, deleting and leaving groups, the order in which back presses act, first-launch
 * bookkeeping, and the throttled fetch of statuses. Helpers launch the activity, switch pages,
 * find rows and advance the main looper so posted work runs before each assertion.
 */
package com.devlomi.fireapp.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.devlomi.fireapp.TestDatabase.read;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.devlomi.fireapp.activities.CameraActivity;
import com.devlomi.fireapp.activities.NewCallActivity;
import com.devlomi.fireapp.activities.NewChatActivity;
import com.devlomi.fireapp.activities.NewGroupActivity;
import com.devlomi.fireapp.activities.TextStatusActivity;
import com.devlomi.fireapp.activities.settings.SettingsActivity;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Group;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserRecord;
import com.devlomi.fireapp.utils.DateUtils;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.RealmHelper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, used for system-service lookups and their shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Uid "me" is the current user; the group test lists it as admin and the startup test
        // reads "me/ver" under it.
        System.setProperty("fireapp.uid", "me");
        System.setProperty("fireapp.phone", "+100");
        // Launches always find a thumbnail image already stored in preferences.
        PrefsUtils.setMyThumbImg("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNIm3nmPwAF/wLLVstUiwAAAABJRU5ErkJggg==");
        // Wipes Realm and the database so each test starts only from the data seeded here and in
        // the test itself.
        Realm.getDefaultInstance().executeTransaction(r -> r.deleteAll());
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Reports battery optimization as already ignored so the battery dialog stays away; only
        // the startup test turns this off.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Alice's timestamp 2 beats Bob's 1, so Alice is row 0 and Bob row 1 unless a test adds a
        // newer chat.
        chat("alice", "Alice", 2, false, null);
        chat("bob", "Bob", 1, true, null);
    }

    @Test
    public void tabsAndFabsOpenEachPagesScreen() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText());
        assertEquals("Status", tabs.getTabAt(1).getText());
        assertEquals("Calls", tabs.getTabAt(2).getText());

        // One fab changes its icon and target with the page, while the text-status fab is shown
        // only on the Status page.
        FloatingActionButton fab = activity.findViewById(R.id.open_new_chat_fab);
        FloatingActionButton textStatusFab = activity.findViewById(R.id.text_status_fab);
        fab.performClick();
        assertEquals(NewChatActivity.class.getName(), next(activity).getComponent().getClassName());
        assertFalse(textStatusFab.isShown());

        // On Status the fab opens the camera for a result with isStatus set, and the text fab
        // opens the text-status screen; both request codes are asserted as the activity uses them.
        page(activity, 1);
        assertEquals(R.drawable.ic_photo_camera, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertTrue(textStatusFab.isShown());
        fab.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(9514, camera.requestCode);
        assertTrue(camera.intent.getBooleanExtra("isStatus", false));
        textStatusFab.performClick();
        ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextStatusActivity.class.getName(), text.intent.getComponent().getClassName());
        assertEquals(9145, text.requestCode);

        // On Calls the fab shows the phone icon and opens the new-call screen.
        page(activity, 2);
        assertEquals(R.drawable.ic_phone, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertFalse(textStatusFab.isShown());
        fab.performClick();
        assertEquals(NewCallActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void searchFiltersTheCurrentPageUntilClosed() {
        // Carl has no user name and the newest timestamp, so he becomes row 0 and his row is
        // expected to show his phone number instead of a name.
        chat("carl", null, 3, false, null);
        Realm.getDefaultInstance().executeTransaction(r -> stored("carl").getUser().setPhone("+15550001"));
        MainActivity activity = launch();
        RecyclerView chats = activity.findViewById(R.id.rv_chats);
        assertEquals(3, chats.getAdapter().getItemCount());
        MenuItem search = menu(activity).findItem(R.id.search_item);
        // Expands the search item before typing. "ALI" matches only Alice despite the case
        // difference. "0001" matches only Carl through his phone number.
        menu(activity).performIdentifierAction(R.id.search_item, 0);
        ((SearchView) search.getActionView()).setQuery("ALI", false);
        assertEquals(1, chats.getAdapter().getItemCount());
        ((SearchView) search.getActionView()).setQuery("0001", false);
        assertEquals(1, chats.getAdapter().getItemCount());
        assertEquals("+15550001", ((TextView) row(activity, 0).findViewById(R.id.tv_chat_name)).getText().toString());

        // Collapsing the search view clears the filter and brings back all three chats.
        search.collapseActionView();
        assertEquals(3, chats.getAdapter().getItemCount());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity activity = launch();
        // next() takes started activities in the order they were started, so each check must come
        // right after its own menu action.
        menu(activity).performIdentifierAction(R.id.settings_item, 0);
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
        menu(activity).performIdentifierAction(R.id.new_group_item, 0);
        Intent group = next(activity);
        assertEquals(NewGroupActivity.class.getName(), group.getComponent().getClassName());
        assertFalse(group.getBooleanExtra("isBroadcast", false));
        menu(activity).performIdentifierAction(R.id.new_broadcast_item, 0);
        assertTrue(next(activity).getBooleanExtra("isBroadcast", false));
        menu(activity).performIdentifierAction(R.id.invite_item, 0);
        Intent invite = next(activity);
        // Invite opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void actionModeMutesAndDeletesSelectedChats() {
        MainActivity activity = launch();
        TextView count = activity.findViewById(R.id.tv_selected_chat);
        // A long click starts action mode with one chat selected. The mute item shows the
        // volume-off icon because Alice is not muted, and exit-group is hidden because Alice is
        // not a group.
        row(activity, 0).performLongClick();
        assertTrue(activity.isActionModeActive());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
        assertTrue(menu(activity).findItem(R.id.menu_item_mute).isVisible());
        assertEquals(R.drawable.ic_volume_off, shadowOf(menu(activity).findItem(R.id.menu_item_mute).getIcon()).getCreatedFromResId());
        assertTrue(menu(activity).findItem(R.id.menu_item_delete).isVisible());
        assertFalse(menu(activity).findItem(R.id.exit_group_item).isVisible());

        // Muting applies to the selection, ends action mode and brings back the normal menu, as
        // the search item shows.
        menu(activity).performIdentifierAction(R.id.menu_item_mute, 0);
        idle();
        assertTrue(stored("alice").isMuted());
        assertFalse(activity.isActionModeActive());
        assertNotNull(menu(activity).findItem(R.id.search_item));

        // A muted chat alone offers unmuting; among several it hides the item.
        row(activity, 0).performLongClick();
        // Alice is now muted, so with her alone selected the mute item switches to the volume-up
        // icon.
        assertEquals(R.drawable.ic_volume_up, shadowOf(menu(activity).findItem(R.id.menu_item_mute).getIcon()).getCreatedFromResId());
        row(activity, 1).performLongClick();
        assertEquals("2", count.getText().toString());
        assertFalse(menu(activity).findItem(R.id.menu_item_mute).isVisible());

        menu(activity).performIdentifierAction(R.id.menu_item_delete, 0);
        // Deleting asks for confirmation first; only the positive button removes the chats.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled twice, so work posted during the first pass also gets time to run
        // before the stores are checked.
        idle();
        idle();
        assertNull(stored("alice"));
        assertNull(stored("bob"));
        assertFalse(activity.isActionModeActive());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_chats)).getAdapter().getItemCount());
    }

    @Test
    public void exitingAnAdministeredGroupNeedsANetworkAndLeavesIt() {
        // An active group with the current user as admin; its timestamp 3 puts it at row 0, ahead
        // of Alice at row 1.
        Group group = new Group();
        group.setGroupId("g1");
        group.setActive(true);
        group.getAdminUids().add("me");
        chat("g1", "Team", 3, false, group);
        // Stores membership at groups/g1/users/me so that leaving can be checked by that node's
        // removal.
        DatabaseReference members = FirebaseDatabase.getInstance().getReference().child("groups").child("g1").child("users");
        members.child("me").setValue(true);
        MainActivity activity = launch();

        // An admin group next to a plain chat hides both delete and exit.
        row(activity, 0).performLongClick();
        row(activity, 1).performLongClick();
        assertFalse(menu(activity).findItem(R.id.menu_item_delete).isVisible());
        assertFalse(menu(activity).findItem(R.id.exit_group_item).isVisible());
        // Long-clicking Alice again deselects her, leaving only the admin group, for which exit is
        // offered.
        row(activity, 1).performLongClick();
        assertTrue(menu(activity).findItem(R.id.exit_group_item).isVisible());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the exit action shows no dialog: the latest dialog is still the
        // one seen before.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Object before = ShadowDialog.getLatestDialog();
        menu(activity).performIdentifierAction(R.id.exit_group_item, 0);
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Restores the network info captured earlier, after which exit shows its confirmation
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        menu(activity).performIdentifierAction(R.id.exit_group_item, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        idle();
        assertFalse(activity.isActionModeActive());
        // Confirming removes the membership node and marks the local group inactive. It also
        // records one message for g1, whose content is asserted as is.
        assertNull(read(members.child("me")));
        assertFalse(stored("g1").getUser().getGroup().isActive());
        Message event = Realm.getDefaultInstance().where(Message.class).equalTo("chatId", "g1").findFirst();
        assertEquals("me,4,", event.getContent());
    }

    @Test
    public void backLeavesActionModeThenSearchThenTheApp() {
        MainActivity activity = launch();
        // Back presses act in order: the first ends action mode, the next closes the expanded
        // search, and only the one after that finishes the activity.
        row(activity, 0).performLongClick();
        activity.onBackPressed();
        assertFalse(activity.isActionModeActive());
        assertFalse(activity.isFinishing());

        menu(activity).performIdentifierAction(R.id.search_item, 0);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startSavesDeviceIdAndRecordOnceAndAsksAboutBattery() {
        // Turns the battery exemption off so this launch shows the battery dialog.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        // The Android id set here should end up under me/ver on the first launch.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MainActivity activity = launch();
        DatabaseReference ver = FirebaseDatabase.getInstance().getReference().child("me").child("ver");
        assertEquals("device-1", read(ver));
        assertEquals(1, Realm.getDefaultInstance().where(UserRecord.class).count());
        // A platform job with id -3 must be pending after launch; only its id is checked.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(-3));

        AlertDialog battery = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(battery.isShowing());
        ((CheckBox) battery.findViewById(R.id.cb_dont_ask)).setChecked(true);
        assertTrue(PrefsUtils.isBatteryOptimizationIgnored());
        battery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the system battery-optimization settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next(activity).getAction());

        // Before the second launch, ver is changed and the records are deleted. That launch
        // neither overwrites ver, nor creates a record, nor opens a new dialog, since the latest
        // dialog is still the first one.
        ver.setValue("other");
        Realm.getDefaultInstance().executeTransaction(r -> r.delete(UserRecord.class));
        launch();
        assertEquals("other", read(ver));
        assertEquals(0, Realm.getDefaultInstance().where(UserRecord.class).count());
        assertEquals(battery, ShadowDialog.getLatestDialog());
    }

    @Test
    public void statusPageFetchesStatusesOfTheLast24HoursAtMostEvery15Seconds() {
        // Times are placed around the 24-hour cutoff: s1 is one hour inside it, t1 two hours
        // inside, and "old" one hour outside.
        long dayAgo = DateUtils.getTimeBefore24Hours();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("status").child("alice").child("s1").setValue(status(1, dayAgo + 3600000));
        root.child("status").child("alice").child("old").setValue(status(1, dayAgo - 3600000));
        Map<String, Object> text = status(3, dayAgo + 7200000);
        text.put("text", "hi");
        text.put("backgroundColor", "#FF0000");
        root.child("textStatus").child("bob").child("t1").setValue(text);
        // "gone" exists locally for Bob but not in the database, so opening the Status page is
        // expected to remove it.
        com.devlomi.fireapp.model.realms.Status gone = new com.devlomi.fireapp.model.realms.Status();
        gone.setStatusId("gone");
        RealmHelper.getInstance().saveStatus("bob", gone);

        MainActivity activity = launch();
        page(activity, 1);
        RealmHelper realm = RealmHelper.getInstance();
        assertNotNull(realm.getStatus("s1"));
        assertEquals("hi", realm.getStatus("t1").getTextStatus().getText());
        assertNull(realm.getStatus("old"));
        assertNull(realm.getStatus("gone"));
        List<String> deletions = new ArrayList<>();
        // Each fetched status gets a job tagged "delete-status-tag" with its id as an extra;
        // "gone" must get none.
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag("delete-status-tag")) {
            deletions.add(request.getExtras().getString("extra-status-id", ""));
        }
        assertTrue(deletions.containsAll(Arrays.asList("s1", "t1")));
        assertFalse(deletions.contains("gone"));

        // s2 appears after the first fetch, but leaving and reopening the page within 15 seconds
        // does not fetch it.
        root.child("status").child("bob").child("s2").setValue(status(1, dayAgo + 3600000));
        page(activity, 0);
        page(activity, 1);
        assertNull(realm.getStatus("s2"));
        MainViewModel viewModel = android.arch.lifecycle.ViewModelProviders.of(activity).get(MainViewModel.class);
        // Moving the last fetch time back by 15001 ms, just past a 15000 ms interval, lets the
        // next page switch fetch s2.
        viewModel.setLastFetchTime(viewModel.getLastFetchTime() - 15001);
        page(activity, 0);
        page(activity, 1);
        assertNotNull(realm.getStatus("s2"));

        // A fetch still running when the view model is cleared stops with it.
        root.child("status").child("bob").child("s3").setValue(status(1, dayAgo + 3600000));
        // A last fetch time of 0 keeps the throttle from blocking this direct fetch.
        viewModel.setLastFetchTime(0);
        viewModel.fetchStatuses(Collections.singletonList(realm.getUser("bob")));
        activity.getViewModelStore().clear();
        idle();
        assertNull(realm.getStatus("s3"));
    }

    /**
     * Builds the smallest status stored in the database, a type and a timestamp; the text status
     * adds its text and colour on top.
     */
    private static Map<String, Object> status(int type, long timestamp) {
        Map<String, Object> status = new HashMap<>();
        status.put("type", type);
        status.put("timestamp", timestamp);
        return status;
    }

    /**
     * Saves a chat and its user under the same id, and marks the user as a group exactly when a
     * group is passed in.
     */
    private static void chat(String id, String name, long timestamp, boolean muted, Group group) {
        User user = new User();
        user.setUid(id);
        user.setUserName(name);
        user.setGroupBool(group != null);
        user.setGroup(group);
        Chat chat = new Chat();
        chat.setChatId(id);
        chat.setUser(user);
        chat.setLastMessageTimestamp(timestamp);
        chat.setMuted(muted);
        RealmHelper.getInstance().save(chat);
    }

    /**
     * Returns null once the chat has been deleted.
     */
    private static Chat stored(String chatId) {
        return Realm.getDefaultInstance().where(Chat.class).equalTo("chatId", chatId).findFirst();
    }


    /**
     * setup() runs the activity through resume, and idling lets the work it posted finish before
     * the test looks at views.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Idles after switching so page-change work, such as the fab icon swap and the status fetch,
     * has run before assertions.
     */
    private static void page(MainActivity activity, int index) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(index);
        idle();
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Idles first so the list has bound view holders; for a position that is not laid out,
     * findViewHolderForAdapterPosition gives null and this throws.
     */
    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_chats);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Takes the next activity start the shadow recorded, or null if there is none.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * idleFor moves the clock forward 2 seconds, so work delayed by up to 2 seconds runs as well
     * as work already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
