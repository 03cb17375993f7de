/*
 * Robolectric tests of the profile photo card and the full-screen profile photo screen, run
 * against Realm and Firebase Database records whose photos are local PNG files. setUp empties both
 * stores, writes a small thumbnail and a 64x64 server photo into the cache directory, and seeds
 * one user, two groups and one broadcast. Each test builds activities through ActivityController,
 * reads what Glide was last asked to load from the view's tag, and polls the main looper with
 * waitFor while downloads, uploads and toasts finish. The edit tests run the edit menu item, then
 * the crop screen, then the picker result, and hand the crop result back to the activity.
 */
package com.devlomi.fireapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.devlomi.fireapp.model.realms.Group;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.FireConstants;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.paki.fireapp.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import app.messages.core.events.UserImageDownloadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import io.realm.Realm;
import io.realm.RealmList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.devlomi.fireapp.TestDatabase.read;
import static org.robolectric.Shadows.shadowOf;

/**
 * Realm and the Firebase references are shared by all tests, so setUp must run first to clear and
 * reseed them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * PNG bytes of a 4x4 image; they are stored Base64 encoded as each seeded thumbnail and
     * compared raw against what the card first shows.
     */
    private byte[] thumb;
    /**
     * Full photo that each seeded record points at; the card and screen tests expect it to be
     * copied to a local file.
     */
    private File serverPhoto;

    /**
     * Encodes a blank RGB image of the given size as PNG, creating the directory first so
     * Files.write does not fail on a fresh cache dir.
     */
    private static File png(File dir, String name, int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), out.toByteArray()).toFile();
    }

    // A user, or a group when admins are given, whose record points at serverPhoto.
    private void seed(String uid, boolean isBroadcast, String... admins) {
        User user = new User();
        user.setUid(uid);
        user.setUserName("name of " + uid);
        // Base64 is used here, and the dialog test expects the decoded bytes to equal thumb
        // exactly.
        user.setThumbImg(Base64.getEncoder().encodeToString(thumb));
        user.setBroadcastBool(isBroadcast);
        // Having admins is what makes the record a group; the broadcast flag is set on its own, so
        // "cast" is a broadcast but not a group.
        user.setGroupBool(admins.length > 0);
        user.setGroup(new Group());
        user.getGroup().setGroupId(uid);
        user.getGroup().setAdminUids(new RealmList<>(admins));
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(user));
        Map<String, Object> record = new HashMap<>();
        // The remote record holds a file URI rather than a remote URL, so downloading the photo
        // amounts to copying a local file.
        record.put("photo", Uri.fromFile(serverPhoto).toString());
        record.put("thumbImg", user.getThumbImg());
        (admins.length > 0 ? FireConstants.groupsRef : FireConstants.usersRef).child(uid).updateChildren(record);
    }

    @Before
    public void setUp() throws IOException {
        // The edit tests treat "me" as the signed-in uid: admin_group lists it as admin, and own
        // uploads land under usersRef/me.
        System.setProperty("fireapp.uid", "me");
        // Each test starts from empty Realm and database contents, so records, downloaded local
        // paths and group messages from earlier tests cannot leak in.
        realm.executeTransaction(r -> r.deleteAll());
        FirebaseDatabase.getInstance().getReference().removeValue();
        thumb = Files.readAllBytes(png(app.getCacheDir(), "thumb.png", 4, 4).toPath());
        // The photo sits under firebase-storage/profile_photos, the same layout the upload tests
        // later expect for "me" and "admin_group".
        serverPhoto = png(new File(app.getCacheDir(), "firebase-storage/profile_photos/alice"), "p.png", 64, 64);
        seed("alice", false);
        seed("admin_group", false, "me");
        seed("other_group", false, "bob");
        seed("cast", true);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each time so posted callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop makes a timeout fail the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    // What Glide was last asked to show in the view.
    private static Object shown(ImageView view) {
        // Reads the private "model" field of the request Glide keeps in the view tag, which may be
        // a byte array, a path string, a URI string or a File.
        return ReflectionHelpers.getField(view.getTag(), "model");
    }


    /**
     * The extra is either "uid" for a stored user or group, or "extra_profile_path" for a bare
     * photo path.
     */
    private <T extends Activity> ActivityController<T> build(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra(key, value));
    }

    @Test
    public void dialogShowsLocalFileElseThumbThenServerPhotoAndBroadcastDrawable() throws Exception {
        ActivityController<ProfilePhotoDialog> first = build(ProfilePhotoDialog.class, "uid", "alice").create();
        ImageView image = first.get().findViewById(R.id.image_view_user_profile_dialog);
        assertEquals("name of alice", ((TextView) first.get().findViewById(R.id.tv_username_dialog)).getText().toString());
        // Right after create, before start, only the stored thumbnail has been handed to Glide.
        assertArrayEquals(thumb, (byte[]) shown(image));

        // Starting the card begins the download; it is finished once the model turns from
        // thumbnail bytes into a String.
        first.start();
        waitFor(() -> shown(image) instanceof String);
        String local = realm.where(User.class).equalTo("uid", "alice").findFirst().getUserLocalPhoto();
        assertEquals(Uri.fromFile(new File(local)).toString(), shown(image));
        assertTrue(new File(local).isFile());

        // A second card for the same uid finds the local path saved in Realm and loads it
        // directly, as a plain path rather than a file URI.
        ProfilePhotoDialog second = build(ProfilePhotoDialog.class, "uid", "alice").setup().get();
        assertEquals(local, shown(second.findViewById(R.id.image_view_user_profile_dialog)));

        ImageView cast = build(ProfilePhotoDialog.class, "uid", "cast").setup().get().findViewById(R.id.image_view_user_profile_dialog);
        // A broadcast gets a fixed drawable resource instead of any photo.
        assertEquals(R.drawable.ic_broadcast_with_bg, shadowOf(cast.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dialogButtonsOpenTheirScreensAndCloseTheCard() {
        Class<?>[] screens = {ProfilePhotoActivity.class, UserDetailsActivity.class, ChatActivity.class};
        int[] buttons = {R.id.image_view_user_profile_dialog, R.id.button_info_dialog, R.id.button_message_dialog};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh card is built for each button because every click finishes the card it was
            // made from.
            ProfilePhotoDialog dialog = build(ProfilePhotoDialog.class, "uid", "alice").setup().get();
            dialog.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(dialog).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("alice", started.getStringExtra("uid"));
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void fullPhotoOfUserIsDownloadedAndOfPathIsShown() throws Exception {
        ProfilePhotoActivity activity = build(ProfilePhotoActivity.class, "uid", "alice").setup().get();
        ImageView image = activity.findViewById(R.id.profile_full_screen);
        assertEquals("name of alice", activity.getSupportActionBar().getTitle());
        // The full screen shows the saved local path once the download is done.
        waitFor(() -> shown(image) instanceof String);
        assertEquals(realm.where(User.class).equalTo("uid", "alice").findFirst().getUserLocalPhoto(), shown(image));
        // Waiting for the bitmap makes sure Glide finished before the event changes the model.
        waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        // A UserImageDownloadedEvent posted on the default EventBus makes the screen reload from
        // the event's path at once, without waiting.
        EventBus.getDefault().post(new UserImageDownloadedEvent(serverPhoto.getPath()));
        assertEquals(serverPhoto.getPath(), shown(image));

        // Opened with only a path, the screen has no user name and uses the generic profile photo
        // title.
        activity = build(ProfilePhotoActivity.class, "extra_profile_path", serverPhoto.getPath()).setup().get();
        assertEquals(app.getString(R.string.profile_photo), activity.getSupportActionBar().getTitle());
        assertEquals(serverPhoto.getPath(), shown(activity.findViewById(R.id.profile_full_screen)));
    }

    private boolean editShown(String key, String value) {
        ProfilePhotoActivity activity = build(ProfilePhotoActivity.class, key, value).setup().get();
        // Idles the main looper for 100 ms so asynchronous work that decides the menu item's
        // visibility can run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) activity.findViewById(R.id.toolbar_profile)).getMenu().findItem(R.id.edit_profile_item).isVisible();
    }

    @Test
    public void editItemShowsForOwnProfileAndAdministeredGroupOnly() {
        // A bare path counts as the current user's own profile, so the edit item shows.
        assertTrue(editShown("extra_profile_path", serverPhoto.getPath()));
        assertTrue(editShown("uid", "admin_group"));
        assertFalse(editShown("uid", "other_group"));
        assertFalse(editShown("uid", "alice"));
    }

    // Picks source through the crop screen and hands the crop result to the activity.
    private ProfilePhotoActivity pickAndCrop(String key, String value, File source) {
        ProfilePhotoActivity activity = build(ProfilePhotoActivity.class, key, value).setup().get();
        // The edit item starts the crop screen for a result; that intent is then used to build the
        // real CropImageActivity.
        shadowOf(activity).clickMenuItem(R.id.edit_profile_item);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        // The crop screen first asks for an image; answering with source as the picked URI stands
        // in for the gallery.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // Whatever the cropper finished with, success or error, is passed back to the profile
        // screen as the crop result.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return activity;
    }

    @Test
    public void editedOwnPhotoIsUploadedToStorageAndRecord() throws Exception {
        ProfilePhotoActivity activity = pickAndCrop("extra_profile_path", serverPhoto.getPath(), png(app.getCacheDir(), "picked.png", 80, 40));

        // The image_changed toast is the signal that upload and record update are finished.
        waitFor(() -> app.getString(R.string.image_changed).equals(ShadowToast.getTextOfLatestToast()));
        String photo = (String) read(FireConstants.usersRef.child("me").child("photo"));
        assertTrue(photo.contains("/firebase-storage/profile_photos/me/"));
        assertTrue(new File(Uri.parse(photo).getPath()).isFile());
        // After the upload the screen shows the cropped file itself, as a File model.
        assertTrue(shown(activity.findViewById(R.id.profile_full_screen)) instanceof File);
    }

    @Test
    public void editedGroupPhotoIsUploadedAndRecordedAsGroupEvent() throws Exception {
        pickAndCrop("uid", "admin_group", png(app.getCacheDir(), "picked.png", 80, 40));

        waitFor(() -> app.getString(R.string.image_changed).equals(ShadowToast.getTextOfLatestToast()));
        User group = realm.where(User.class).equalTo("uid", "admin_group").findFirst();
        // The group photo is stored under the group's own uid folder, and the same URI is written
        // to both Realm and the groups record.
        assertTrue(new File(Uri.parse(group.getPhoto()).getPath()).getParent().endsWith("/firebase-storage/profile_photos/admin_group"));
        assertEquals(group.getPhoto(), read(FireConstants.groupsRef.child("admin_group").child("photo")));
        // The group change is also recorded as a message in the group's chat, with the content
        // string "me,5,".
        assertEquals("me,5,", realm.where(Message.class).equalTo("chatId", "admin_group").findFirst().getContent());
    }

    @Test
    public void cropErrorShowsItsMessage() {
        // The picked file does not exist, so cropping fails and the screen shows
        // could_not_get_this_image instead of uploading.
        pickAndCrop("uid", "admin_group", new File(app.getCacheDir(), "gone.png"));

        assertEquals(app.getString(R.string.could_not_get_this_image), ShadowToast.getTextOfLatestToast());
    }
}
