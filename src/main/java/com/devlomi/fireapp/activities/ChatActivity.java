/*
 * Loads the chat's User from StatusRepository and its messages from RealmHelper, and hands both to
 * MessagesAdapter, which calls back here for selection, menu items, transfers, audio and opening
 * media. Three pieces of state are shared with the adapter: the transfers map of running storage
 * tasks per message id, the adapter's progress map, and its media states, which hold each audio
 * message's position. At most one MediaPlayer exists at a time, identified by playingMessageId. A
 * Handler ticks its progress while it plays. Transfer outcomes are written to Realm through
 * updateDownloadUploadStat.
 */
package com.devlomi.fireapp.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import app.messages.adapter.MessagesAdapter;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.devlomi.fireapp.model.MediaState;
import com.devlomi.fireapp.model.constants.MessageTypes;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.MediaUtils;
import com.devlomi.fireapp.utils.MessageSender;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.StatusRepository;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.paki.fireapp.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.RealmResults;

/**
 * One chat (extra "uid" = the chat id, which is the other user's or the group's uid): its messages with day
 * headers, selection with copy/share/forward/reply, media transfers and audio playback.
 */
public class ChatActivity extends AppCompatActivity implements MessagesAdapter.SelectionListener {

    // Transfer states stored on a media message.
    private static final int TRANSFER_RUNNING = 1;
    private static final int TRANSFER_DONE = 2;
    private static final int TRANSFER_CANCELLED = 3;
    private static final int TRANSFER_FAILED = 4;

    /**
     * True between enterSelectionMode and exitSelectionMode; a back press checks it to leave
     * selection instead of closing the chat.
     */
    public boolean isInActionMode = false;

    private User user;
    private RealmResults<Message> messages;
    private MessagesAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private TextView selectedCountText;
    /**
     * At most one storage task per message id. Callbacks compare a task with the entry here by
     * identity, so a task that was cancelled or replaced no longer updates anything.
     */
    private final Map<String, StorageTask<?>> transfers = new HashMap<>();

    /**
     * Non-null exactly while one message's audio is loaded, playing or paused; playingMessageId
     * names that message.
     */
    private MediaPlayer mediaPlayer;
    private String playingMessageId;
    /**
     * Created with the constructing thread's looper, the main thread here, so progressUpdater runs
     * on the UI thread.
     */
    private final Handler progressHandler = new Handler();
    // While audio plays, moves its row's seek bar and elapsed time every 100 ms.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // playAudio stores this state before the first post, so it exists on every tick.
            MediaState state = adapter.getMediaStates().get(playingMessageId);
            state.setProgress(mediaPlayer.getCurrentPosition());
            state.setDuration(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            notifyMessageChanged(playingMessageId);
            // Reposts itself; the loop ends only when pauseOrResumeAudio or stopAudio removes the
            // callback.
            progressHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toolbar = findViewById(R.id.toolbar_chat);
        selectedCountText = findViewById(R.id.tv_selected_count);

        String chatId = getIntent().getStringExtra("uid");
        // The chat id doubles as the uid looked up for the toolbar title and for selection's title
        // restore.
        user = StatusRepository.getInstance().getUser(chatId);
        toolbar.setTitle(user.getUserName());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onActionItemClicked(item);
            }
        });

        messages = RealmHelper.getInstance().getMessagesInChat(chatId);
        // autoUpdate is true, so the adapter follows Realm changes to this chat's messages without
        // manual notifies.
        adapter = new MessagesAdapter(messages, true, this, user);
        adapter.setListener(this);

        RecyclerView recyclerView = findViewById(R.id.rv_messages);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the list bottom-aligned, so the newest messages are in view
        // on opening.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // Rows are rebound in place while audio plays or a transfer runs.
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // The decoration takes the adapter itself as the source of the day headers it draws.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing rather than stopping keeps the player and its position, so one tap on the row
        // resumes after returning.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pauseOrResumeAudio();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player and stops the progress ticks so they do not outlive the activity.
        stopAudio();
    }

    @Override
    public void onBackPressed() {
        if (isInActionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    //selection

    public void enterSelectionMode() {
        // Called on every selection, so the guard rebuilds the toolbar only on the first one.
        if (isInActionMode) return;
        isInActionMode = true;
        toolbar.setTitle(null);
        // Clearing before inflating keeps the action items from being added twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_chat_action);
        selectedCountText.setVisibility(View.VISIBLE);
    }

    // The action items must exist before the adapter decides which of them to show.
    public void onMessageSelected() {
        enterSelectionMode();
    }

    public void exitSelectionMode() {
        isInActionMode = false;
        toolbar.getMenu().clear();
        toolbar.setTitle(user.getUserName());
        selectedCountText.setVisibility(View.GONE);
        // The adapter's selection is reset, then every row is rebound so no row stays highlighted.
        adapter.resetSelection();
        adapter.notifyDataSetChanged();
    }

    public void updateSelectedCount(int count) {
        selectedCountText.setText(String.valueOf(count));
    }

    public boolean isGroupActive() {
        // Reads the active flag of the group attached to the chat's User record.
        return user.getGroup().isActive();
    }

    private void setItemVisible(int itemId, boolean visible) {
        MenuItem item = toolbar.getMenu().findItem(itemId);
        // Items exist only after menu_chat_action is inflated, so outside selection mode these
        // show and hide calls do nothing.
        if (item != null) item.setVisible(visible);
    }

    public void showCopyItem() {
        setItemVisible(R.id.menu_item_copy, true);
    }

    public void hideCopyItem() {
        setItemVisible(R.id.menu_item_copy, false);
    }

    public void showForwardItem() {
        setItemVisible(R.id.menu_item_forward, true);
    }

    public void hideForwardItem() {
        setItemVisible(R.id.menu_item_forward, false);
    }

    public void showShareItem() {
        setItemVisible(R.id.menu_item_share, true);
    }

    public void hideShareItem() {
        setItemVisible(R.id.menu_item_share, false);
    }

    public void showReplyItem() {
        setItemVisible(R.id.menu_item_reply, true);
    }

    public void hideReplyItem() {
        setItemVisible(R.id.menu_item_reply, false);
    }

    private boolean onActionItemClicked(MenuItem item) {
        List<Message> selected = adapter.getSelectedMessages();
        if (item.getItemId() == R.id.menu_item_copy) {
            StringBuilder text = new StringBuilder();
            for (Message message : selected) {
                // Joins contents with a newline only between messages: "hi" and "ok" become
                // "hi\nok".
                text.append(text.length() == 0 ? "" : "\n").append(message.getContent());
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("messages", text));
        } else if (item.getItemId() == R.id.menu_item_share) {
            // Share sends only the first selected message's local file, typed from its extension
            // and granted read access through a content Uri.
            File file = new File(selected.get(0).getLocalPath());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(getMimeType(file));
            share.putExtra(Intent.EXTRA_STREAM, getContentUri(file));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        } else {
            // Other items are not handled here, and selection stays on.
            return false;
        }
        // Reached only after copy or share, which both end selection.
        exitSelectionMode();
        return true;
    }

    private String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MediaUtils.getFileExtension(file.getName()).toLowerCase());
        return type == null ? "*/*" : type;
    }

    // Another app may read the file only through the app's FileProvider (res/xml/file_paths.xml).
    private Uri getContentUri(File file) {
        // The authority is the package name plus ".fileprovider" and has to match the provider the
        // app declares.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    /**
     * Linear scan over the chat's messages by id. Returns -1 when the message is not in the list,
     * and callers then skip the update.
     */
    private int getMessagePosition(String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageId().equals(messageId)) return i;
        }
        return -1;
    }

    private void notifyMessageChanged(String messageId) {
        int position = getMessagePosition(messageId);
        if (position != -1) adapter.notifyItemChanged(position);
    }

    public void scrollToQuotedMessage(String quotedMessageId) {
        int position = getMessagePosition(quotedMessageId);
        // Offset 0 puts the quoted message at the top of the list.
        if (position != -1) layoutManager.scrollToPositionWithOffset(position, 0);
    }

    //media transfers: a message's file is kept in storage under media/<messageId>

    private StorageReference getMediaReference(Message message) {
        return FirebaseStorage.getInstance().getReference().child("media").child(message.getMessageId());
    }

    public void download(Message message) {
        final String messageId = message.getMessageId();
        // Received files are saved as "<messageId>_<metadata>", so getMimeType can read an
        // extension from the metadata when it ends with one. Other media use the bare id.
        String name = message.getType() == MessageTypes.RECEIVED_FILE ? messageId + "_" + message.getMetadata() : messageId;
        File file = new File(new File(getFilesDir(), "media"), name);
        // The download writes straight into this file, so files/media must exist first.
        file.getParentFile().mkdirs();
        FileDownloadTask task = getMediaReference(message).getFile(file);
        task.addOnProgressListener(snapshot -> onTransferProgress(messageId, snapshot.getBytesTransferred(), snapshot.getTotalByteCount()));
        // The local path is passed so that a successful download records where the file now is.
        startTransfer(messageId, task, file.getPath());
    }

    // Once its file is uploaded the message itself is sent.
    public void upload(final Message message) {
        final String messageId = message.getMessageId();
        UploadTask task = getMediaReference(message).putFile(Uri.fromFile(new File(message.getLocalPath())));
        task.addOnProgressListener(snapshot -> onTransferProgress(messageId, snapshot.getBytesTransferred(), snapshot.getTotalByteCount()));
        task.addOnSuccessListener(snapshot -> {
            // The message is sent only if this task is still the registered transfer when the
            // callback runs, so a cancelled upload does not send. The send result is ignored.
            if (transfers.get(messageId) == task) MessageSender.sendMessage(message, isSent -> { });
        });
        // An upload's file already lives at the message's local path, so no new path is passed.
        startTransfer(messageId, task, null);
    }

    private void onTransferProgress(String messageId, long transferred, long total) {
        // Whole percent of bytes moved: 512 of 2048 gives 25. An unknown total (0) gives 0,
        // avoiding division by zero.
        adapter.getProgressMap().put(messageId, total > 0 ? (int) (transferred * 100 / total) : 0);
        notifyMessageChanged(messageId);
    }

    // The row shows the percentage while the transfer runs; a cancelled transfer's late result is dropped.
    private <T> void startTransfer(final String messageId, final StorageTask<T> task, final String localPath) {
        // Replaces any earlier task for the same message, whose late completion is then ignored by
        // the identity check.
        transfers.put(messageId, task);
        adapter.getProgressMap().put(messageId, 0);
        RealmHelper.getInstance().updateDownloadUploadStat(messageId, TRANSFER_RUNNING, null);
        notifyMessageChanged(messageId);
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> result) {
                // Drops the result of a task that was cancelled or superseded, so
                // cancelDownloadOrUpload's CANCELLED state is not overwritten with FAILED.
                if (transfers.get(messageId) != task) return;
                transfers.remove(messageId);
                adapter.getProgressMap().remove(messageId);
                if (result.isSuccessful()) {
                    RealmHelper.getInstance().updateDownloadUploadStat(messageId, TRANSFER_DONE, localPath);
                } else {
                    RealmHelper.getInstance().updateDownloadUploadStat(messageId, TRANSFER_FAILED, null);
                }
            }
        });
    }

    public void cancelDownloadOrUpload(Message message) {
        // The entry is removed before cancelling, so the cancelled task's completion callback
        // finds no match and changes nothing.
        StorageTask<?> task = transfers.remove(message.getMessageId());
        if (task != null) task.cancel();
        adapter.getProgressMap().remove(message.getMessageId());
        RealmHelper.getInstance().updateDownloadUploadStat(message.getMessageId(), TRANSFER_CANCELLED, null);
    }

    public void openFile(Message message) {
        File file = new File(message.getLocalPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getContentUri(file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no app able to view the type, a toast is shown instead of starting an unresolvable
        // Intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    //audio

    /**
     * Plays the message's audio from savedProgress (-1 = from the start), or pauses / resumes it when it is the
     * one already loaded. Another message's audio is stopped first, keeping where it was.
     */
    public void playAudio(String messageId, String localPath, int adapterPosition, int savedProgress) {
        // A second tap on the loaded message toggles pause and resume instead of reloading the
        // file.
        if (mediaPlayer != null && messageId.equals(playingMessageId)) {
            pauseOrResumeAudio();
            return;
        }
        // Saves the previous message's position into its state before the new player is built.
        stopAudio();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(localPath);
            player.prepare();
        } catch (IOException e) {
            // An unreadable file leaves nothing playing: the new player is released and the fields
            // stay cleared by stopAudio.
            player.release();
            return;
        }
        if (savedProgress != -1) player.seekTo(savedProgress);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Read before stopAudio clears playingMessageId. After stopAudio saves the end
                // position, the progress is reset to 0 so the next play starts over.
                String finishedId = playingMessageId;
                stopAudio();
                adapter.getMediaStates().get(finishedId).setProgress(0);
                notifyMessageChanged(finishedId);
            }
        });
        // The fields are set only after a successful prepare and start, so a failed load never
        // leaves a half-set player.
        player.start();
        mediaPlayer = player;
        playingMessageId = messageId;
        // Both the seek bar and the elapsed text start from the saved position, or from 0 for a
        // fresh play (-1).
        int start = savedProgress != -1 ? savedProgress : 0;
        MediaState state = new MediaState(true, MediaUtils.formatDuration(start), start);
        // The seek bar's maximum is the clip length in milliseconds, the unit of
        // getCurrentPosition and seekTo.
        state.setMax(player.getDuration());
        adapter.getMediaStates().put(messageId, state);
        progressHandler.postDelayed(progressUpdater, 100);
        notifyMessageChanged(messageId);
    }

    private void pauseOrResumeAudio() {
        // Called only while mediaPlayer is set; the state was stored by playAudio.
        MediaState state = adapter.getMediaStates().get(playingMessageId);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            progressHandler.removeCallbacks(progressUpdater);
            // The paused position is stored so the row's seek bar stays where playback stopped.
            state.setProgress(mediaPlayer.getCurrentPosition());
        } else {
            mediaPlayer.start();
            progressHandler.postDelayed(progressUpdater, 100);
        }
        // Read after the pause or start call, so the row's play/pause icon matches the player.
        state.setPlaying(mediaPlayer.isPlaying());
        notifyMessageChanged(playingMessageId);
    }

    // Releases the player; its message keeps its position, paused.
    private void stopAudio() {
        if (mediaPlayer == null) return;
        progressHandler.removeCallbacks(progressUpdater);
        MediaState state = adapter.getMediaStates().get(playingMessageId);
        state.setPlaying(false);
        state.setProgress(mediaPlayer.getCurrentPosition());
        mediaPlayer.release();
        mediaPlayer = null;
        // The row is notified before playingMessageId is cleared, since the lookup needs that id.
        notifyMessageChanged(playingMessageId);
        playingMessageId = null;
    }

    // Seeks the loaded audio; any other message keeps the position in its state, for playAudio to start from.
    public void seekTo(String messageId, int progress) {
        if (mediaPlayer != null && messageId.equals(playingMessageId)) {
            mediaPlayer.seekTo(progress);
        }
        MediaState state = adapter.getMediaStates().get(messageId);
        // A message with no state yet keeps nothing; playAudio later starts from the saved
        // progress its caller passes.
        if (state != null) state.setProgress(progress);
    }

    //contacts and media

    // Opens the chat with the app user who has one of the card's numbers.
    public void messageContact(RealmContact contact) {
        // Users form the outer loop, so the first app user in getAllUsers order who has any of the
        // card's numbers wins.
        for (User appUser : RealmHelper.getInstance().getAllUsers()) {
            for (String number : contact.getNumbers()) {
                // Only digits are compared, so "+12 (345) 67" and "1234567" match.
                if (digits(number).equals(digits(appUser.getPhone()))) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("uid", appUser.getUid());
                    startActivity(intent);
                    return;
                }
            }
        }
        Toast.makeText(this, R.string.contact_is_not_on_app, Toast.LENGTH_SHORT).show();
    }

    private static String digits(String phone) {
        // Strips every non-digit character; a null phone becomes the empty string.
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    @Override
    public void openMedia(String localPath, User currentUser, String messageId, View sharedView, int position) {
        Intent intent = new Intent(this, MediaViewerActivity.class);
        intent.putExtra("messageId", messageId);
        intent.putExtra("chatId", currentUser.getUid());
        startActivity(intent);
    }
}
