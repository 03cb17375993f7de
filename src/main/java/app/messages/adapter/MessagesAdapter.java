/*
 * Binds a chat's message collection to a RecyclerView, using each message's type value as the view
 * type to pick a row layout and a holder that fills it, and supplies sticky day headers from
 * message timestamps. Holders read three shared maps on every bind: mediaStates for saved playback
 * state, progressMap for transfer progress and timestampMap for header positions. Selection lives
 * in selectedMessages; a long press starts it through onItemLongClick, later taps toggle rows
 * through selectMessage and deselectMessage, and each change recomputes the activity's menu items.
 * Playback, transfers, navigation and menu changes go to the ChatActivity context, while opening
 * media goes through the SelectionListener.
 */
package app.messages.adapter;

import ak.sh.ay.musicwave.MusicWave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devlomi.fireapp.activities.ChatActivity;
import com.devlomi.fireapp.activities.ContactDetailsActivity;
import com.devlomi.fireapp.model.MediaState;
import com.devlomi.fireapp.model.constants.MessageTypes;
import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmMessages;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.Base64Utils;
import com.devlomi.fireapp.utils.DateUtils;
import com.devlomi.fireapp.utils.FileUtils;
import com.devlomi.fireapp.utils.IntentUtils;
import com.devlomi.fireapp.utils.MediaUtils;
import com.devlomi.fireapp.utils.MessageUtils;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.SelectionUtils;
import com.devlomi.fireapp.utils.SessionUtils;
import com.devlomi.fireapp.utils.UserUtils;
import com.devlomi.fireapp.views.ProgressWithCancelView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.paki.fireapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;
import io.realm.RealmRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the same collection both in its own field and in the Realm superclass, which also receives
 * the autoUpdate flag. As a sticky-header source it answers getHeaderId with a day's timestamp for
 * the first message of that day and 0 for every other position. Its own View.OnLongClickListener
 * method only enters selection mode; row long presses are wired per holder and go through
 * onItemLongClick, which also selects the row.
 */
public class MessagesAdapter extends RealmRecyclerViewAdapter<Message, RecyclerView.ViewHolder> implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter, View.OnLongClickListener {

    /**
     * Set through setListener and called without a null check by openMedia, so it has to be
     * assigned before any image or video row can be tapped outside selection mode.
     */
    SelectionListener listener;

    /*
    Map that holds information about each media item (position on seekbar , whether the item is playing/paused ,,etc ..
     */
    HashMap<String, MediaState> mediaStates = new HashMap<>();
    /**
     * saves the progress of each item
     */
    HashMap<String, Integer> progressMap = new HashMap<>();
    /**
     * saves the header and its position
     * key is position and value is the timestamp of the header
     * an entry is added when the day differs from the previous header
     */
    HashMap<Integer, Long> timestampMap = new HashMap<>();
    /**
     * position of the last added header
     */
    int lastHeaderPosition = 0;
    /**
     * Current selection in the order the messages were picked. contains and remove rely on
     * Message.equals, and getSelectedMessages hands out this same list, so the caller sees every
     * later add, remove and clear. Nothing here rejects duplicates; every tap toggle checks
     * contains before calling selectMessage.
     */
    List<Message> selectedMessages = new ArrayList<>();
    /**
     * Own thumbnail as a Base64 string, read once through PrefsUtils in the constructor;
     * SentVoiceHolder decodes it for the avatar of every sent voice row and leaves the avatar
     * alone when it is null.
     */
    String myThumbImg;
    /**
     * Record for the other side of the chat. When isGroupBool is true its group's users are the
     * members; otherwise its name and thumbnail stand for every sender whose uid differs from the
     * signed-in one, both in quoted names and in received voice avatars.
     */
    User currentUser;
    /**
     * The constructor's context cast once; building the adapter from a context that is not a
     * ChatActivity throws ClassCastException at construction.
     */
    ChatActivity chatActivity;
    /**
     * Fixed at construction. It decides whether received rows look up and show a sender name,
     * whether quoted names and voice avatars come from group members or from currentUser, and
     * whether canReply also asks the activity if the group is active.
     */
    private boolean isGroup;
    /**
     * Assigned only for groups and left null otherwise; getSenderDisplayName and loadSenderThumb
     * test it before a member lookup, while BaseReceivedHolder and GroupEventHolder read the
     * group's users from currentUser directly.
     */
    private RealmList<User> groupMembers;
    /**
     * Indexed directly by adapter positions throughout. timestampMap is keyed by these positions,
     * built once in the constructor and extended only by updateLastHeader at the end, so header
     * positions line up with the list as long as changes are appends.
     */
    private OrderedRealmCollection<Message> messages;
    /**
     * Used for resources, image loading and starting activities; it is the same object that
     * chatActivity holds.
     */
    private Context context;
    /**
     * Flag the activity reads through hasSelectedOwn. It becomes true when a selected media
     * message was sent by the signed-in user or has transfer status 2, and becomes false when any
     * media message is deselected or resetSelection runs; clearAndNotify leaves it as it is.
     */
    private boolean hasSelectedOwn = false;

    /**
     * Stores the collection, fixes the group flag and member list from currentUser, reads the own
     * thumbnail, then builds the day headers from every message already in the collection. Each
     * timestamp must parse as a long, since Long.parseLong throws NumberFormatException on any
     * other string; an empty collection simply produces no headers.
     */
    public MessagesAdapter(OrderedRealmCollection<Message> messages, boolean autoUpdate, Context context, User currentUser) {
        super(messages, autoUpdate);
        this.messages = messages;
        this.context = context;
        this.currentUser = currentUser;
        isGroup = currentUser.isGroupBool();
        // getGroup is called only for groups, so a one-to-one user needs no group object.
        if (isGroup)
            groupMembers = currentUser.getGroup().getUsers();

        myThumbImg = PrefsUtils.getMyThumbImg();

        // Runs after messages is assigned, because it walks that field rather than the
        // superclass's copy of the collection.
        computeHeaderPositions();

        chatActivity = (ChatActivity) context;

    }

    private int getSavedProgress(String messageId) {
        // Returns the saved seek progress for the message, and -1 when no state is stored.
        // playAudio receives this as its resume point.
        return mediaStates.containsKey(messageId) ? mediaStates.get(messageId).getProgress() : -1;
    }

    //day header shown above the first message of each day
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_day, parent, false);

        return new DayHeaderHolder(view);
    }

    /**
     * position is an adapter position, and getHeaderId returns a stored timestamp only for
     * positions recorded in timestampMap. With messages on one day at positions 0–2 and the next
     * day at 3–4, positions 0 and 3 show their formatted dates while 1, 2 and 4 hide the text with
     * GONE.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {


        final DayHeaderHolder headerHolder = (DayHeaderHolder) holder;

        final long timestamp = getHeaderId(position);

        //Don't show if it is not header position
        if (timestamp == 0) {
            headerHolder.dayText.setVisibility(View.GONE);
        } else {
            final String dateText = DateUtils.getHeaderDate(timestamp);
            headerHolder.dayText.setText(dateText);
            headerHolder.dayText.setVisibility(View.VISIBLE);

        }

    }

    /**
     * The view type is the message's raw type value from getItemViewType. The cases here must
     * match those in onBindViewHolder, because each binding case casts the holder to the class
     * built here; a type built with a typed holder but bound through default would be cast to
     * UnsupportedHolder and throw ClassCastException.
     */
    private RecyclerView.ViewHolder createMessageHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case MessageTypes.SENT_TEXT:
                View sentText = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_message_text, parent, false);
                return new SentTextHolder(sentText);

            case MessageTypes.SENT_AUDIO:
                View sentAudioView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_audio, parent, false);
                return new SentAudioHolder(sentAudioView);

            case MessageTypes.SENT_IMAGE:
                View sentImgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_message_img, parent, false);
                return new SentImageHolder(sentImgView);
            case MessageTypes.SENT_VIDEO:
                View sentVideoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_message_video, parent, false);
                return new SentVideoHolder(sentVideoView);
            case MessageTypes.SENT_VOICE_MESSAGE:
                View sentVoiceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_voice_message, parent, false);
                return new SentVoiceHolder(sentVoiceView);

            case MessageTypes.SENT_FILE:
                View sentFileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_file, parent, false);
                return new SentFileHolder(sentFileView);
            case MessageTypes.SENT_CONTACT:
                View sentContactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_contact, parent, false);
                return new SentContactHolder(sentContactView);
            case MessageTypes.SENT_LOCATION:
                View sentLocationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_location, parent, false);
                return new SentLocationHolder(sentLocationView);

            // Deleted messages keep their direction: the sent holder binds only the time, while
            // the received one goes through BaseReceivedHolder like any other received row.
            case MessageTypes.SENT_DELETED_MESSAGE:
                View sentDeletedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_deleted_message, parent, false);
                return new SentDeletedHolder(sentDeletedView);

            //Received
            case MessageTypes.RECEIVED_TEXT:
                View receivedText = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_message_text, parent, false);
                return new ReceivedTextHolder(receivedText);

            case MessageTypes.RECEIVED_AUDIO:
                View receivedAudio = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_audio, parent, false);
                return new ReceivedAudioHolder(receivedAudio);
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                View receivedVoice = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_message_voice, parent, false);
                return new ReceivedVoiceHolder(receivedVoice);

            case MessageTypes.RECEIVED_IMAGE:
                View receivedImg = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_message_img, parent, false);
                return new ReceivedImageHolder(receivedImg);
            case MessageTypes.RECEIVED_VIDEO:
                View receivedVideo = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_message_video, parent, false);
                return new ReceivedVideoHolder(receivedVideo);
            case MessageTypes.RECEIVED_FILE:
                View receivedFile = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_file, parent, false);
                return new ReceivedFileHolder(receivedFile);
            case MessageTypes.RECEIVED_CONTACT:
                View receivedContact = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_contact, parent, false);
                return new ReceivedContactHolder(receivedContact);

            case MessageTypes.RECEIVED_LOCATION:
                View receivedLocation = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_location, parent, false);
                return new ReceivedLocationHolder(receivedLocation);

            // Day rows get a holder that binds nothing.
            case MessageTypes.DAY_ROW:
                View dayView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_day, parent, false);
                return new DayTextHolder(dayView);

            case MessageTypes.RECEIVED_DELETED_MESSAGE:
                View receivedDeletedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_deleted_message, parent, false);
                return new ReceivedDeletedHolder(receivedDeletedView);
            // Selection code skips group event rows everywhere.
            case MessageTypes.GROUP_EVENT:
                return new GroupEventHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_event, parent, false));

            // Any type value not listed still gets a row instead of an error; it is bound through
            // BaseReceivedHolder alone, so the shared received parts are all it shows.
            default:
                View unsupportedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_not_supported, parent, false);
                return new UnsupportedHolder(unsupportedView);


        }

    }

    /**
     * Prefers the stored user name and falls back to the phone number when the name is null or
     * empty; for a user with no name and a null phone the result is null.
     */
    private String getUserDisplayName(User user) {
        String userName = user.getUserName();
        if (userName == null || userName.equals("")) {
            userName = user.getPhone();
        }
        return userName;
    }

    /**
     * Produces the name line of a quoted reply. A message from the signed-in uid shows the
     * localized "you" string. In a group with a member list the sender is searched among the
     * members, and an unknown sender keeps the empty string. Otherwise, including a group whose
     * member list is null, any other sender is named after currentUser.
     */
    private String getSenderDisplayName(Message message) {
        String senderUid = message.getFromId();
        String displayName = "";

        if (senderUid.equals(SessionUtils.getUid())) {
            return context.getResources().getString(R.string.you);
        }

        if (isGroup && groupMembers != null) {

            User user = UserUtils.findUser(senderUid, groupMembers);

            if (user != null) {
                displayName = getUserDisplayName(user);
            }

        } else {
            displayName = currentUser.getUserName();
        }
        return displayName;
    }

    /**
     * position comes from getAdapterPosition at the moment of the press, so it indexes the current
     * list. Group events return before anything changes. Outside selection mode the pressed row is
     * selected first; during selection mode the press only re-enters selection mode and refreshes
     * the menu without toggling the row, which is left to plain taps.
     */
    private void onItemLongClick(View itemView, int position) {
        if (messages.get(position).getType() == MessageTypes.GROUP_EVENT) return;

        if (!isSelectionMode()) {
            selectMessage(itemView, messages.get(position));
        }

        chatActivity.enterSelectionMode();

        updateActionBar();
    }

    //status 1: in progress, 2: done, 3 or 4: needs retry
    private void updateDownloadControls(View downloadLayout, FrameLayout progressBar, ImageButton playButton, int status) {
        // Only ReceivedVideoHolder uses this. Status 1 leaves just the progress bar visible, 2
        // just the play button, and 3 or 4 just the download layout. Any other value matches no
        // case and leaves every visibility as it was.
        switch (status) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;

            case 3:
            case 4:
                downloadLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * Adds the message, tints the row and pushes the change to the activity in this order:
     * onMessageSelected, then the new count, then the menu items through updateActionBar. No
     * duplicate check is made here, so tap handlers test contains first and onItemLongClick
     * selects only when selection mode is not yet on.
     */
    private void selectMessage(View itemView, Message message) {

        //group events can't be selected
        if (message.getType() == MessageTypes.GROUP_EVENT) return;

        //remember if a media message that is own or already done was selected
        if (message.isMediaType() && (message.getFromId().equals(SessionUtils.getUid()) || message.getDownloadUploadStat() == 2)) {
            hasSelectedOwn = true;
        }
        selectedMessages.add(message);
        chatActivity.onMessageSelected();


        // Every caller passes the row's itemView, so the tint covers the whole row rather than the
        // tapped child view.
        setSelectedBackground(itemView, true);

        chatActivity.updateSelectedCount(selectedMessages.size());

        updateActionBar();


    }

    /**
     * Selected rows take the colour resource and unselected rows a transparent background, so any
     * background set on itemView itself is replaced on every bind.
     */
    private void setSelectedBackground(View itemView, boolean isSelected) {
        int color = context.getResources().getColor(R.color.item_selected_background_color);
        if (isSelected)
            itemView.setBackgroundColor(color);
        else
            itemView.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Two-view status helper for both image rows and the sent video row. Status 1 shows only the
     * waiting bar, 2 hides both views, and 3 or 4 show only the second view: the download layout
     * for images, the retry button for sent video. Other values leave both views as they were.
     */
    private void updateMessageStatusView(FrameLayout waitingProgressBar, View downloadBtn, int status) {
        switch (status) {
            case 1:
                waitingProgressBar.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.GONE);
                break;
            case 2:
                waitingProgressBar.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                break;

            case 3:
            case 4:
                waitingProgressBar.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.VISIBLE);
                break;


        }
    }


    /**
     * Three-view status helper for file, audio and voice rows, where downloadBtn is the file icon
     * or the play button. Status 2 shows it; 1, 3 and 4 make it INVISIBLE rather than GONE, so it
     * still takes up its space in the layout while the progress bar (status 1) or the retry button
     * (3 or 4) is shown instead.
     */
    private void updateMediaStatusViews(FrameLayout progressBar, View retryBtn, View downloadBtn, int status) {
        switch (status) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.INVISIBLE);
                retryBtn.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                retryBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.VISIBLE);
                break;

            case 3:
            case 4:
                progressBar.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.INVISIBLE);
                retryBtn.setVisibility(View.VISIBLE);
                break;


        }
    }

    /**
     * Handles a user drag on an audio or voice seek bar. A bar whose max is still 100 is taken as
     * not yet sized: the file's duration becomes the new max, the 0–100 drag value is rescaled
     * into it, and the result is saved in mediaStates so the next bind and the next play can
     * resume there. Once the max has changed, later drags arrive in the media's units and skip
     * this block.
     */
    private void onSeekProgressChanged(SeekBar seekBar, int progress, Message message, TextView voiceCounter) {
        String duration = MediaUtils.formatDuration(progress);
        if (seekBar.getMax() == 100) {
            int max = (int) MediaUtils.getMediaDuration(context, message.getLocalPath());
            // A duration of 0 means none could be read from the local path; returning here leaves
            // the max at 100, the counter text unchanged and the activity not told, so the next
            // drag tries again.
            if (max == 0) return;

            seekBar.setMax(max);

            // The division runs first in integer arithmetic. For a duration of 45300 and a drag to
            // 40: 45300 / 100 = 453, and 453 × 40 = 18120, which is stored as the progress and
            // passed on as the seek position.
            int newProgress = max / 100 * progress;


            // A new MediaState starts as not playing and holds the formatted counter text and the
            // rescaled progress; an existing one only gets the new progress, keeping its play flag
            // and text.
            MediaState mediaState = mediaStates.get(message.getMessageId());
            if (mediaState == null) {
                mediaStates.put(message.getMessageId(), new MediaState(false, duration, newProgress));
            } else {
                mediaState.setProgress(newProgress);
            }
            progress = newProgress;

        }

        voiceCounter.setText(duration);

        // Seeking is passed to the activity in the media's units. On the first rescaled drag,
        // that is newProgress, not the 0–100 value.
        chatActivity.seekTo(message.getMessageId(), progress);

    }

    /**
     * Shows the message-type icon at the start of the quoted text for non-text messages, and
     * clears the compound drawables when the message is text or MessageUtils returns -1 for no
     * icon; clearing matters because the text view is reused across bindings. mutate gives this
     * drawable its own state, so the grey filter does not tint the same icon where it is drawn
     * elsewhere.
     */
    private void setMessageIcon(Message repliedMessage, TextView tvText) {
        if (repliedMessage.isTextMessage() || MessageUtils.getMessageTypeIcon(repliedMessage.getType()) == -1) {
            tvText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Drawable img = context.getResources().getDrawable(MessageUtils.getMessageTypeIcon(repliedMessage.getType()));
            img.mutate().setColorFilter(ContextCompat.getColor(context, R.color.grey), PorterDuff.Mode.SRC_IN);

            tvText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
    }

    /**
     * Fills the received voice avatar. In a group the sender uid is looked up among the members
     * and the method returns without loading when no member matches; in a one-to-one chat
     * currentUser's thumbnail is used whatever the uid. A null thumbnail skips the load in both
     * branches.
     */
    private void loadSenderThumb(String uid, ImageView voiceCircleImg) {

        if (isGroup && groupMembers != null) {

            User user = UserUtils.findUser(uid, groupMembers);

            if (user == null) return;

            if (user.getThumbImg() != null) {
                com.bumptech.glide.Glide.with(context)
                        .load(Base64Utils.decode(user.getThumbImg()))
                        .asBitmap()
                        .into(voiceCircleImg);
            }

        } else {
            if (currentUser.getThumbImg() != null) {
                com.bumptech.glide.Glide.with(context)
                        .load(Base64Utils.decode(currentUser.getThumbImg()))
                        .asBitmap()
                        .into(voiceCircleImg);
            }

        }
    }

    /**
     * Forwards to the listener. sharedView is the row's image or video thumbnail; image rows give
     * it the message id as transition name when a real file is shown.
     */
    private void openMedia(String localPath, User currentUser, String messageId, View sharedView, int position) {
        listener.openMedia(localPath, currentUser, messageId, sharedView, position);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Reverses selectMessage: clears the flag for media messages, removes the tint and the
     * message, and sends the new count. When the list becomes empty the activity leaves selection
     * mode and the menu is not recomputed; otherwise updateActionBar runs for the messages still
     * selected.
     */
    private void deselectMessage(View itemView, Message message) {

        if (message.isMediaType())
            hasSelectedOwn = false;


        setSelectedBackground(itemView, false);


        selectedMessages.remove(message);
        chatActivity.updateSelectedCount(selectedMessages.size());

        if (selectedMessages.isEmpty()) {
            chatActivity.exitSelectionMode();
        } else {
            updateActionBar();
        }
    }

    /**
     * Runs at the end of every bind in the two base holders, after onBindViewHolder already tinted
     * the row through SelectionUtils.isSelected, so for those rows this List.contains check sets
     * the final background.
     */
    private void updateSelection(View itemView, Message message) {
        //update if it is selected or not
        boolean isSelected = selectedMessages.contains(message);
        setSelectedBackground(itemView, isSelected);
    }

    /**
     * Walks the list once, recording a header at position 0 and wherever a message's day differs
     * from the previous message's day, and leaves lastHeaderPosition at the last one recorded.
     * With day A at positions 0–2 and day B at 3–4, timestampMap becomes {0: t0, 3: t3} and
     * lastHeaderPosition 3. An empty list records nothing and lastHeaderPosition stays 0. It only
     * adds entries and is called from the constructor alone.
     */
    private void computeHeaderPositions() {
        for (int i = 0; i < messages.size(); i++) {
            long timestamp = Long.parseLong(messages.get(i).getTimestamp());

            if (i == 0 || !DateUtils.isSameDay(timestamp, Long.parseLong(messages.get(i - 1).getTimestamp()))) {
                timestampMap.put(i, timestamp);
                lastHeaderPosition = i;
            }
        }
    }

    /**
     * Reply needs exactly one selected message whose type MessageTypes does not mark as not
     * replyable. In a group the activity must also report the group as active; in one-to-one chats
     * the short-circuit skips that check.
     */
    private boolean canReply() {
        if (selectedMessages.size() != 1) return false;

        Message message = selectedMessages.get(0);

        if (MessageTypes.isNotReplyable(message.getType())) return false;

        //pending own messages can't be replied to
        if (message.isSentType() && message.getMessageStat() == 0) return false;

        return !isGroup || chatActivity.isGroupActive();
    }

    /**
     * Recomputes the selection menu. If SelectionUtils finds any non-actionable message, share,
     * copy, forward and reply are all hidden. Otherwise copy, forward and share each follow their
     * own SelectionUtils test, and reply is shown only through the early return when canReply
     * passes; every other path reaches the final line and hides reply.
     */
    private void updateActionBar() {
        if (SelectionUtils.hasNonActionableMessage(selectedMessages)) {
            chatActivity.hideShareItem();
            chatActivity.hideCopyItem();
            chatActivity.hideForwardItem();
        } else {
            if (SelectionUtils.canCopy(selectedMessages)) {
                chatActivity.showCopyItem();
            } else {
                chatActivity.hideCopyItem();
            }

            if (SelectionUtils.canForward(selectedMessages)) {
                chatActivity.showForwardItem();
            } else {
                chatActivity.hideForwardItem();
            }

            if (SelectionUtils.canShare(selectedMessages)) {
                chatActivity.showShareItem();
            } else {
                chatActivity.hideShareItem();
            }

            if (canReply()) {
                chatActivity.showReplyItem();
                return;
            }
        }
        chatActivity.hideReplyItem();
    }

    /**
     * 0 is the no-header marker that onBindHeaderViewHolder tests for; any position not in
     * timestampMap, which includes every message after the first of its day, returns it.
     */
    @Override
    public long getHeaderId(int headerPosition) {
        if (timestampMap.containsKey(headerPosition)) {
            return timestampMap.get(headerPosition);
        }
        return 0;
    }

    /**
     * Empties the selection and clears hasSelectedOwn without any view or activity call, so rows
     * keep their tint until they are bound again.
     */
    public void resetSelection() {
        selectedMessages.clear();
        hasSelectedOwn = false;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and each bind retints from the now empty
     * list. hasSelectedOwn is not reset here.
     */
    public void clearAndNotify() {
        selectedMessages.clear();
        notifyDataSetChanged();
    }

    /**
     * The same map the holders read, not a copy. An entry shows on the next bind of that message's
     * row and only while its transfer status is 1, so entries left over from finished transfers
     * are ignored.
     */
    public HashMap<String, Integer> getProgressMap() {
        return progressMap;
    }

    public List<Message> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * The same map the holders and onSeekProgressChanged use. Audio and voice rows restore counter
     * text, seek max, position and play icon from an entry on each bind, skipping fields stored as
     * null or -1.
     */
    public HashMap<String, MediaState> getMediaStates() {
        return mediaStates;
    }

    /**
     * Selection mode is owned by the activity's isInActionMode field; the adapter only asks the
     * activity to enter or exit it and reads the field here.
     */
    private boolean isSelectionMode() {
        return chatActivity.isInActionMode;
    }

    public boolean hasSelectedOwn() {
        return hasSelectedOwn;
    }

    /**
     * Counts the messages field, the collection given to the constructor.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The message's type value doubles as the view type, so DAY_ROW and GROUP_EVENT entries in the
     * collection get rows of their own and unknown values fall to the unsupported row.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getType();
    }

    /**
     * Checks only the last message, so it suits a message appended at the end. With no headers yet
     * it records one there; otherwise it compares with the timestamp at lastHeaderPosition and
     * adds a header only for a different day. A last header on day A and a new message on day A
     * change nothing; a new message on day B adds an entry at its position. The collection must
     * not be empty, since currentPosition would then be -1.
     */
    public void updateLastHeader() {

        int currentPosition = messages.size() - 1;
        final long timestamp = Long.parseLong(messages.get(currentPosition).getTimestamp());
        if (timestampMap.isEmpty()) {
            timestampMap.put(currentPosition, timestamp);
            lastHeaderPosition = currentPosition;
        } else {
            //if it is not from the same day
            if (!DateUtils.isSameDay(timestampMap.get(lastHeaderPosition), timestamp)) {
                timestampMap.put(currentPosition, timestamp);
                lastHeaderPosition = currentPosition;
            }
        }
    }

    /**
     * Each bind replaces the row's click and long-click listeners, tints the row from the
     * selection, then hands the message to the typed holder's bind. The casts rely on
     * createMessageHolder having built the holder for the same view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // The tap listener below keeps this bind-time message, while the long-click listener asks
        // the holder for its position when pressed.
        Message message = messages.get(position);

        //register long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onItemLongClick(view, holder.getAdapterPosition());
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //only in selection mode: select or deselect the message according to its previous state
                if (!isSelectionMode())
                    return;
                else {
                    if (selectedMessages.contains(message)) {
                        deselectMessage(view, message);
                    } else {
                        selectMessage(view, message);
                    }
                }
            }
        });


        //check if the current message is selected or not
        //this applies to every single item in RecyclerView viewTypes
        boolean isSelected = SelectionUtils.isSelected(message, selectedMessages);
        // For day rows, group events and sent deleted rows this is the only tint, as their bind
        // does not call updateSelection.
        setSelectedBackground(holder.itemView, isSelected);

        switch (viewType) {

            case MessageTypes.SENT_IMAGE:
                SentImageHolder sentImageHolder = (SentImageHolder) holder;
                sentImageHolder.bind(message);
                break;

            case MessageTypes.RECEIVED_DELETED_MESSAGE:
                ReceivedDeletedHolder receivedDeletedHolder = (ReceivedDeletedHolder) holder;
                receivedDeletedHolder.bind(message);
                break;

            case MessageTypes.SENT_DELETED_MESSAGE:
                SentDeletedHolder sentDeletedHolder = (SentDeletedHolder) holder;
                sentDeletedHolder.bind(message);
                break;
            case MessageTypes.SENT_AUDIO:

                SentAudioHolder sentAudioHolder = (SentAudioHolder) holder;
                sentAudioHolder.bind(message);
                break;
            case MessageTypes.SENT_TEXT:
                SentTextHolder sentTextHolder = (SentTextHolder) holder;
                sentTextHolder.bind(message);
                break;
            case MessageTypes.SENT_VIDEO:
                SentVideoHolder sentVideoHolder = (SentVideoHolder) holder;
                sentVideoHolder.bind(message);
                break;
            case MessageTypes.SENT_VOICE_MESSAGE:
                SentVoiceHolder sentVoiceHolder = (SentVoiceHolder) holder;
                sentVoiceHolder.bind(message);
                break;


            case MessageTypes.SENT_FILE:
                SentFileHolder sentFileHolder = (SentFileHolder) holder;
                sentFileHolder.bind(message);
                break;
            case MessageTypes.SENT_CONTACT:
                SentContactHolder sentContactHolder = (SentContactHolder) holder;
                sentContactHolder.bind(message);
                break;
            case MessageTypes.SENT_LOCATION:
                SentLocationHolder sentLocationHolder = (SentLocationHolder) holder;
                sentLocationHolder.bind(message);
                break;
            //Received
            case MessageTypes.RECEIVED_LOCATION:
                ReceivedLocationHolder receivedLocationHolder = (ReceivedLocationHolder) holder;
                receivedLocationHolder.bind(message);
                break;
            case MessageTypes.RECEIVED_IMAGE:
                ReceivedImageHolder receivedImageHolder = (ReceivedImageHolder) holder;
                receivedImageHolder.bind(message);
                break;
            case MessageTypes.RECEIVED_AUDIO:
                ReceivedAudioHolder receivedAudioHolder = (ReceivedAudioHolder) holder;

                receivedAudioHolder.bind(message);
                break;
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                ReceivedVoiceHolder receivedVoiceHolder = (ReceivedVoiceHolder) holder;

                receivedVoiceHolder.bind(message);
                break;
            case MessageTypes.RECEIVED_TEXT:
                ReceivedTextHolder receivedTextHolder = (ReceivedTextHolder) holder;

                receivedTextHolder.bind(message);
                break;
            case MessageTypes.RECEIVED_VIDEO:
                ReceivedVideoHolder receivedVideoHolder = (ReceivedVideoHolder) holder;

                receivedVideoHolder.bind(message);
                break;
            case MessageTypes.RECEIVED_FILE:
                ReceivedFileHolder receivedFileHolder = (ReceivedFileHolder) holder;
                receivedFileHolder.bind(message);
                break;

            case MessageTypes.RECEIVED_CONTACT:
                ReceivedContactHolder receivedContactHolder = (ReceivedContactHolder) holder;
                receivedContactHolder.bind(message);
                break;

            case MessageTypes.GROUP_EVENT:
                GroupEventHolder groupEventHolder = (GroupEventHolder) holder;
                groupEventHolder.bind(message);
                break;

            // Day rows need nothing beyond the listeners and tint set above.
            case MessageTypes.DAY_ROW:
                break;

            default:
                UnsupportedHolder unsupportedHolder = (UnsupportedHolder) holder;
                unsupportedHolder.bind(message);
                break;
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createMessageHolder(parent, viewType);
    }

    /**
     * Enters selection mode only: nothing is selected and the menu is not refreshed. Row long
     * presses use the listeners set in onBindViewHolder and in the holders.
     */
    @Override
    public boolean onLongClick(View view) {
        chatActivity.enterSelectionMode();
        return true;
    }

    /**
     * Callback for opening an image or video; it receives the local path, currentUser, the message
     * id, the view to transition from and the adapter position.
     */
    public interface SelectionListener {
        void openMedia(String localPath, User currentUser, String messageId, View sharedView, int position);
    }

    /*
    shows day for messages
     */
    static class DayHeaderHolder extends RecyclerView.ViewHolder {

        public TextView dayText;

        public DayHeaderHolder(View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.tv_day);
        }
    }

    /**
     * Adds nothing to BaseReceivedHolder, so an unknown message type shows only the shared
     * received parts.
     */
    class UnsupportedHolder extends BaseReceivedHolder {

        public UnsupportedHolder(View itemView) {
            super(itemView);


        }
    }

    /**
     * received
     */
    class BaseReceivedHolder extends RecyclerView.ViewHolder {

        TextView timeText, usernameText;
        /**
         * Quote views; a layout without quoted_message_frame leaves quotedFrame null, and bind
         * then skips the whole quote section.
         */
        private FrameLayout quotedFrame;
        private EmojiconTextView quotedText, quotedName;
        private ImageView quotedThumb;
        private View quotedColor;

        public BaseReceivedHolder(final View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.tv_time);

            quotedFrame = itemView.findViewById(R.id.quoted_message_frame);
            quotedColor = itemView.findViewById(R.id.quoted_color);
            quotedName = itemView.findViewById(R.id.tv_quoted_name);
            quotedText = itemView.findViewById(R.id.tv_quoted_text);
            quotedThumb = itemView.findViewById(R.id.quoted_thumb);


            // usernameText is looked up only in group chats and stays null otherwise; bind checks
            // both isGroup and null before using it.
            if (isGroup)
                usernameText = itemView.findViewById(R.id.tv_username_group);


        }

        /**
         * Shared first step of every received row: time, group sender line, quote box, and finally
         * the selection tint. Subclasses call it before binding their own views.
         */
        public void bind(final Message message) {
            timeText.setText(message.getTime());


            if (isGroup && usernameText != null) {
                usernameText.setVisibility(View.VISIBLE);
                // Members are read from currentUser's group here, not from groupMembers.
                User user = UserUtils.findUser(message.getFromId(), currentUser.getGroup().getUsers());

                // if the sender is a known group member show the user name, otherwise show the phone
                if (user != null) {
                    String userName = user.getUserName();
                    // A member with a null name skips setText, so the view keeps the text it
                    // already had.
                    if (userName != null)
                        usernameText.setText(userName);
                } else {
                    usernameText.setText(message.getFromPhone());
                }
            }

            if (quotedFrame != null) {
                // Only a null quoted id hides the box; with an id, the quoted message is looked up
                // in Realm on each bind.
                if (message.getQuotedMessageId() == null) {
                    quotedFrame.setVisibility(View.GONE);
                } else {

                    // The quoted message is expected to be stored locally; its fields are read
                    // below without a null check.
                    Message repliedMessage = RealmMessages.findMessage(message.getQuotedMessageId());

                    //set specific color for Received quoted message
                    quotedFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_received_background_color));
                    quotedName.setTextColor(ContextCompat.getColor(context, R.color.quoted_received_text_color));
                    quotedColor.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_received_quoted_color));


                    quotedFrame.setVisibility(View.VISIBLE);
                    quotedName.setText(getSenderDisplayName(repliedMessage));

                    quotedText.setText(MessageUtils.getMessageText(repliedMessage, false));

                    setMessageIcon(repliedMessage, quotedText);

                    // Hiding the thumbnail when the quoted message has none keeps a reused row
                    // from showing the image of an earlier quote.
                    if (repliedMessage.getThumb() != null) {
                        quotedThumb.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(context)
                                .load(Base64Utils.decode(repliedMessage.getThumb()))
                                .asBitmap()
                                .into(quotedThumb);
                    } else {
                        quotedThumb.setVisibility(View.GONE);
                    }

                    // The quote box has its own click listener and so takes the tap from the row;
                    // in selection mode it toggles the row like a row tap, and outside it the
                    // activity scrolls to the quoted message by id.
                    quotedFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isSelectionMode()) {
                                if (selectedMessages.contains(message)) {
                                    deselectMessage(itemView, message);
                                } else {
                                    selectMessage(itemView, message);
                                }

                            } else {
                                chatActivity.scrollToQuotedMessage(message.getQuotedMessageId());
                            }
                        }
                    });

                }
            }

            updateSelection(itemView, message);


        }
    }


    /**
     * Adds only the message body to the shared received parts.
     */
    public class ReceivedTextHolder extends BaseReceivedHolder {

        EmojiconTextView messageText;

        public ReceivedTextHolder(final View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.tv_message_content);


        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            messageText.setText(message.getContent());


        }
    }

    /**
     * Shows the full image once a local file exists and the Base64 preview otherwise. Taps open
     * media only at status 2; the download layout starts a download and the progress bar cancels
     * one, and both toggle selection instead while selection mode is on.
     */
    public class ReceivedImageHolder extends BaseReceivedHolder {
        ImageView imageView;
        LinearLayout downloadLayout;
        TextView fileSizeText;
        private ProgressWithCancelView progressBar;

        public ReceivedImageHolder(View itemView) {
            super(itemView);


            imageView = itemView.findViewById(R.id.img_msg);
            downloadLayout = itemView.findViewById(R.id.linear_layout_img_download);
            fileSizeText = itemView.findViewById(R.id.tv_file_size_img_download);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            // Metadata fills the size label in the download layout.
            fileSizeText.setText(message.getMetadata());

            //set Photo


            if (message.getLocalPath() == null) {
                // No local path yet, so the embedded preview is the only picture; any exception
                // from the load is only printed.
                byte[] imgBytes = Base64Utils.decode(message.getThumb());
                try {
                    com.bumptech.glide.Glide.with(context)
                            .load(imgBytes)
                            .asBitmap()
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                // A stored path whose file no longer exists falls back to the preview as well.
                final File file = new File(message.getLocalPath());
                if (file.exists()) {
                    try {
                        com.bumptech.glide.Glide.with(context)
                                .load(Uri.fromFile(file))
                                .into(imageView);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // The transition name is the message id, matching the id openMedia passes with
                    // this view, and it is set only when the real file is shown.
                    ViewCompat.setTransitionName(imageView, message.getMessageId());
                } else {
                    byte[] imgBytes = Base64Utils.decode(message.getThumb());
                    try {
                        com.bumptech.glide.Glide.with(context)
                                .load(imgBytes)
                                .asBitmap()
                                .into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //in selection mode select or deselect the message according to its previous state
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        // Any status other than 2 ignores the tap, so an image that is still
                        // downloading or not yet downloaded cannot be opened.
                        if (message.getDownloadUploadStat() != 2) return;

                        openMedia(message.getLocalPath(), currentUser, message.getMessageId(), imageView, getAdapterPosition());


                    }

                }
            });
            // The image and download layout are clickable children, so presses on them do not
            // reach the row's own long-click listener; these forward to onItemLongClick with the
            // row view instead.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            downloadLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            // Visibility comes from the status first; the progress entry below then only fills the
            // cancel bar for status 1.
            updateMessageStatusView(progressBar, downloadLayout, message.getDownloadUploadStat());


            // A progressMap entry can outlive its transfer; the status check keeps a finished row
            // from showing the bar again.
            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }
            // In selection mode the cancel bar toggles selection rather than cancelling.
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.cancelDownloadOrUpload(message);
                    }
                }
            });

            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.download(message);

                    }
                }
            });


        }
    }

    /**
     * Shows a video preview with its duration, a download control until the file is present and a
     * play button afterwards. Taps on the preview or play button open media only at status 2,
     * while the cancel bar cancels even in selection mode.
     */
    public class ReceivedVideoHolder extends BaseReceivedHolder {

        private ImageView thumbView;
        private LinearLayout downloadLayout;
        private ImageButton playButton;
        private TextView fileSizeText, durationText;
        private LinearLayout container;
        private ProgressWithCancelView progressBar;

        public ReceivedVideoHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.thumb_img);
            downloadLayout = itemView.findViewById(R.id.linear_layout_video_download);
            fileSizeText = itemView.findViewById(R.id.tv_file_size_video_download);
            playButton = itemView.findViewById(R.id.btn_play_video);
            container = itemView.findViewById(R.id.container);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
            durationText = itemView.findViewById(R.id.tv_media_duration);
        }

        @Override
        public void bind(final Message message) {
            super.bind(message);


            // Container, play button and download layout are clickable, so each forwards long
            // presses to onItemLongClick with the row view.
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            playButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            downloadLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            // The duration is shown in every status here, while the sent video row shows it only
            // at status 2.
            durationText.setText(message.getMediaDuration());

            if (message.getLocalPath() == null) { //no local file yet , display its thumb
                byte[] imgBytes = Base64Utils.decode(message.getThumb());

                //load only thumb
                com.bumptech.glide.Glide.with(context)
                        .load(imgBytes)
                        .asBitmap()
                        .into(thumbView);

                //set file size
                fileSizeText.setText(message.getMetadata());
            } else { //if message localpath exists

                if (!FileUtils.isFileExists(message.getLocalPath())) { //if file was not found , fall back to the thumb

                    byte[] imgBytes = Base64Utils.decode(message.getThumb());

                    //load only thumb
                    com.bumptech.glide.Glide.with(context)
                            .load(imgBytes)
                            .asBitmap()
                            .into(thumbView);
                } else {
                    // With the file present, the separate video thumbnail replaces the preview
                    // thumbnail.
                    byte[] imgBytes = Base64Utils.decode(message.getVideoThumb());

                    //load only thumb
                    com.bumptech.glide.Glide.with(context)
                            .load(imgBytes)
                            .asBitmap()
                            .into(thumbView);
                }
            }

            //check the status of message
            updateDownloadControls(downloadLayout, progressBar, playButton, message.getDownloadUploadStat());


            // Unlike the image rows this does not force the bar visible; updateDownloadControls
            // has already shown it for status 1.
            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        //if file is downloaded and ready to play
                        if (message.getDownloadUploadStat() != 2) return;


                        openMedia(message.getLocalPath(), currentUser, message.getMessageId(), thumbView, getAdapterPosition());

                    }

                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        if (message.getDownloadUploadStat() != 2) return;

                        openMedia(message.getLocalPath(), currentUser, message.getMessageId(), thumbView, getAdapterPosition());

                    }
                }
            });

            // This cancel handler has no selection-mode branch, so a tap cancels even while rows
            // are being selected.
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelDownloadOrUpload(message);

                }
            });

            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.download(message);

                    }
                }
            });


        }
    }

    /**
     * Shows name, extension and size, with the file icon doubling as the ready marker through
     * updateMediaStatusViews. A tap on the row opens the file only at status 2, retry downloads
     * again and the progress bar cancels.
     */
    public class ReceivedFileHolder extends BaseReceivedHolder {

        private ImageView fileIcon;
        private TextView fileNameText, fileExtensionText, fileSizeText;
        private ProgressWithCancelView progressBar;
        private LinearLayout fileRoot;
        private ImageButton retryButton;

        public ReceivedFileHolder(View itemView) {
            super(itemView);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileNameText = itemView.findViewById(R.id.tv_file_name);
            fileExtensionText = itemView.findViewById(R.id.tv_file_extension);
            fileSizeText = itemView.findViewById(R.id.tv_file_size);
            retryButton = itemView.findViewById(R.id.btn_retry);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
            fileRoot = itemView.findViewById(R.id.file_root_container);
        }

        @Override
        public void bind(final Message message) {
            super.bind(message);
            // Metadata is the file name in file rows, while image rows show it as a size label;
            // toUpperCase uses the default locale.
            String ext = MediaUtils.getFileExtension(message.getMetadata()).toUpperCase();
            //set the extension text according to the file extension
            fileExtensionText.setText(ext);

            fileNameText.setText(message.getMetadata());
            fileSizeText.setText(message.getFileSize());


            updateMediaStatusViews(progressBar, retryButton, fileIcon, message.getDownloadUploadStat());

            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelDownloadOrUpload(message);
                }
            });


            fileRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        if (message.getDownloadUploadStat() != 2) return;
                        chatActivity.openFile(message);
                    }

                }
            });
            // Retry on a received file calls download, where sent rows call upload.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.download(message);

                }
            });

        }
    }

    /**
     * Audio row that restores playback from mediaStates on each bind: saved counter text, seek max
     * and position, and play state, which shows the wave view instead of the headset icon while
     * playing. The size label shows until status 2, and user drags on the bar go to
     * onSeekProgressChanged.
     */
    public class ReceivedAudioHolder extends BaseReceivedHolder {
        public TextView durationText;
        public ImageView playButton, headsetIcon;
        public SeekBar seekBar;
        public MusicWave waveView;
        private TextView audioSizeText;
        private ImageButton retryButton;
        private ProgressWithCancelView progressBar;

        public ReceivedAudioHolder(View itemView) {
            super(itemView);

            waveView = itemView.findViewById(R.id.wave_view);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = itemView.findViewById(R.id.btn_retry);
            playButton = itemView.findViewById(R.id.voice_play_btn);
            seekBar = itemView.findViewById(R.id.voice_seekbar);
            audioSizeText = itemView.findViewById(R.id.tv_audio_size);
            durationText = itemView.findViewById(R.id.tv_duration);
            headsetIcon = itemView.findViewById(R.id.img_headset);

        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            //seekbar is at 0 position if it's new voice message or the Activity is just killed
            seekBar.setProgress(0);

            //start with the play image
            playButton.setImageResource(SelectionUtils.getPlayIcon(false));

            // The play button is the view hidden during a transfer, so it only appears at status
            // 2.
            updateMediaStatusViews(progressBar, retryButton, playButton, message.getDownloadUploadStat());


            if (message.getDownloadUploadStat() != 2) {
                audioSizeText.setVisibility(View.VISIBLE);
                audioSizeText.setText(message.getMetadata());
            } else {
                audioSizeText.setVisibility(View.GONE);
            }


            // Fields stored as null or -1 are skipped, leaving the reset progress and play icon
            // set at the top of bind.
            if (mediaStates.containsKey(message.getMessageId())) {


                MediaState mediaState = mediaStates.get(message.getMessageId());

                //set the saved duration text
                if (mediaState.getDuration() != null)
                    durationText.setText(mediaState.getDuration());

                //if we have saved max progress (according to audio file , we set it)
                if (mediaState.getMax() != -1) {
                    seekBar.setMax(mediaState.getMax());

                }

                //check if we have a saved progress
                if (mediaState.getProgress() != -1) {
                    seekBar.setProgress(mediaState.getProgress());
                }

                if (mediaState.isPlaying()) {
                    headsetIcon.setVisibility(View.GONE);
                    waveView.setVisibility(View.VISIBLE);
                } else {
                    headsetIcon.setVisibility(View.VISIBLE);
                    waveView.setVisibility(View.GONE);

                }

                playButton.setImageResource(SelectionUtils.getPlayIcon(mediaState.isPlaying()));

            } else {
                // Without saved state the message's own duration is shown and the row takes its
                // idle form, headset visible and wave hidden.
                durationText.setText(message.getMediaDuration());
                headsetIcon.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.GONE);

            }


            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.playAudio(message.getMessageId(), message.getLocalPath(), getAdapterPosition(), getSavedProgress(message.getMessageId()));
                    }


                }
            });


            // Only user drags are handled; setProgress calls made during bind report fromUser as
            // false and are ignored.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (fromUser)
                        onSeekProgressChanged(seekBar, progress, message, durationText);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelDownloadOrUpload(message);

                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.download(message);

                }
            });


        }
    }

    /**
     * Voice row with the sender's avatar and a seen-state icon; it restores counter, seek and play
     * icon from mediaStates like the audio row but has no headset or wave view.
     */
    public class ReceivedVoiceHolder extends BaseReceivedHolder {


        public ImageView playButton;
        public SeekBar seekBar;
        public TextView durationText;
        private CircleImageView circleImage;
        private ImageView statusIcon;
        private ProgressWithCancelView progressBar;
        private ImageButton retryButton;

        public ReceivedVoiceHolder(View itemView) {
            super(itemView);

            playButton = itemView.findViewById(R.id.voice_play_btn);
            seekBar = itemView.findViewById(R.id.voice_seekbar);
            circleImage = itemView.findViewById(R.id.voice_circle_img);
            durationText = itemView.findViewById(R.id.tv_duration);
            statusIcon = itemView.findViewById(R.id.voice_message_stat);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = itemView.findViewById(R.id.btn_retry);


        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            // Replaces the row long-click listener set in onBindViewHolder with an equivalent one;
            // view is itemView here.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(view, getAdapterPosition());
                    return true;
                }
            });


            //seekbar is at 0 position if it's new voice message or the Activity is just killed
            seekBar.setProgress(0);

            //start with the play image
            playButton.setImageResource(SelectionUtils.getPlayIcon(false));

            // Group chats look the sender up by uid; one-to-one chats use currentUser's thumbnail.
            loadSenderThumb(message.getFromId(), circleImage);

            // Set before the saved state is read, so a stored counter text can replace it.
            durationText.setText(message.getMediaDuration());


            //check the status of message
            updateMediaStatusViews(progressBar, retryButton, playButton, message.getDownloadUploadStat());

            //set the voice message status image
            statusIcon.setImageResource(SelectionUtils.getVoiceMessageStatIcon(message.isVoiceMessageSeen()));

            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }


            if (mediaStates.containsKey(message.getMessageId())) {

                MediaState mediaState = mediaStates.get(message.getMessageId());

                //set the saved duration text
                if (mediaState.getDuration() != null)
                    durationText.setText(mediaState.getDuration());

                //if we have saved max progress (according to audio file , we set it)
                if (mediaState.getMax() != -1) {
                    seekBar.setMax(mediaState.getMax());
                }

                //check if we have a saved progress
                if (mediaState.getProgress() != -1) {
                    seekBar.setProgress(mediaState.getProgress());
                }

                //if is it paused set play icon else set pause icon

                playButton.setImageResource(SelectionUtils.getPlayIcon(mediaState.isPlaying()));

            } else {
                playButton.setImageResource(SelectionUtils.getPlayIcon(false));
            }


            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.playAudio(message.getMessageId(), message.getLocalPath(), getAdapterPosition(), getSavedProgress(message.getMessageId()));
                    }


                }
            });


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (fromUser)
                        onSeekProgressChanged(seekBar, progress, message, durationText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelDownloadOrUpload(message);


                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.download(message);

                }
            });


        }
    }

    /**
     * Contact card row: the name comes from the message content, the info area opens the details
     * screen, the message button passes the contact to the activity and the add button starts an
     * add-contact intent; all three toggle selection in selection mode.
     */
    public class ReceivedContactHolder extends BaseReceivedHolder {

        private RelativeLayout contactInfo;
        private TextView contactName;
        private Button messageButton, addButton;

        public ReceivedContactHolder(View itemView) {
            super(itemView);

            contactInfo = itemView.findViewById(R.id.relative_contact_info);

            contactName = itemView.findViewById(R.id.tv_contact_name);
            messageButton = itemView.findViewById(R.id.btn_message_contact);

            addButton = itemView.findViewById(R.id.btn_add_contact);
        }

        @Override
        public void bind(final Message message) {
            super.bind(message);
            contactName.setText(message.getContent());


            contactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        Intent intent = new Intent(context, ContactDetailsActivity.class);
                        // Extras use the keys "messageId" and "extra-chat-id"; whatever reads them
                        // must use the same strings.
                        intent.putExtra("messageId", message.getMessageId());
                        intent.putExtra("extra-chat-id", message.getChatId());
                        context.startActivity(intent);

                    }
                }
            });

            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {

                        chatActivity.messageContact(message.getContact());
                    }

                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {

                        Intent intent = IntentUtils.getAddContactIntent(message.getContact());
                        context.startActivity(intent);

                    }

                }
            });

            // Each clickable part forwards long presses to onItemLongClick with the row view.
            contactInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            addButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            messageButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Each holder owns its MapView and asks for the map once at construction. bind and onMapReady
     * can come in either order, so setLocation keeps the position when the map is not ready and
     * onMapReady places the marker if a position is already stored.
     */
    public class ReceivedLocationHolder extends BaseReceivedHolder implements OnMapReadyCallback {

        private GoogleMap map;
        private LatLng location;
        private MapView mapView;
        private TextView placeName, placeAddress;

        public ReceivedLocationHolder(View itemView) {
            super(itemView);

            mapView = itemView.findViewById(R.id.map_view);
            placeName = itemView.findViewById(R.id.place_name);
            placeAddress = itemView.findViewById(R.id.place_address);

            // MapView needs onCreate before getMapAsync; null means there is no saved state to
            // restore.
            mapView.onCreate(null);

            mapView.getMapAsync(this);

        }

        @Override
        public void bind(final Message message) {
            super.bind(message);


            // getLocation must be non-null for location messages; it is read three times here.
            final LatLng latLng = message.getLocation().toLatLng();
            placeAddress.setText(message.getLocation().getAddress());

            if (!MediaUtils.isNullOrEmpty(message.getLocation().getName())) {
                placeName.setText(message.getLocation().getName());
                placeName.setVisibility(View.VISIBLE);
            } else {
                placeName.setVisibility(View.GONE);
            }
            setLocation(latLng);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        // The intent starts only when some app resolves it, so on a device with
                        // nothing to handle it the tap does nothing.
                        Intent intent = IntentUtils.getOpenMapIntent(message.getLocation());
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }

                }
            });
        }

        /**
         * MapsInitializer prepares the factories, such as CameraUpdateFactory, that updateMarker
         * uses.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            MapsInitializer.initialize(context);

            googleMap.getUiSettings().setMapToolbarEnabled(false);

            if (location != null) {
                updateMarker();
            }
        }

        public void setLocation(LatLng loc) {
            location = loc;
            if (map != null) {
                updateMarker();
            }
        }

        /**
         * Clears the marker of any earlier binding before adding one at the current location, then
         * moves the camera there at zoom 17 without animation.
         */
        protected void updateMarker() {
            map.clear();
            map.addMarker(new MarkerOptions().position(location));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 17.0F);
            map.moveCamera(cameraUpdate);

        }

    }


    /**
     * Binds only the shared received parts.
     */
    class ReceivedDeletedHolder extends BaseReceivedHolder {


        public ReceivedDeletedHolder(View itemView) {
            super(itemView);


        }


    }

    /**
     * Not built on BaseSentHolder, so it shows only the time: no status icon, no quote and no
     * updateSelection call.
     */
    class SentDeletedHolder extends RecyclerView.ViewHolder {

        private TextView timeText;

        public SentDeletedHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.tv_time);
        }


        public void bind(Message message) {
            timeText.setText(message.getTime());


        }
    }

    /**
     * Reads currentUser.getGroup() directly, so group event rows assume a group chat; GroupEvent
     * turns the stored content and member list into the shown text.
     */
    class GroupEventHolder extends RecyclerView.ViewHolder {

        private TextView eventText;

        public GroupEventHolder(View itemView) {
            super(itemView);

            eventText = itemView.findViewById(R.id.tv_group_event);


        }

        public void bind(Message message) {
            eventText.setText(GroupEvent.extractString(message.getContent(), currentUser.getGroup().getUsers()));


        }
    }


    /**
     * Same as the received contact card without the add button; the container also forwards long
     * presses.
     */
    public class SentContactHolder extends BaseSentHolder {


        private RelativeLayout contactInfo;
        private TextView contactName;
        private Button messageButton;
        private FrameLayout container;

        public SentContactHolder(View itemView) {
            super(itemView);

            contactInfo = itemView.findViewById(R.id.relative_contact_info);

            contactName = itemView.findViewById(R.id.tv_contact_name);
            messageButton = itemView.findViewById(R.id.btn_message_contact);
            container = itemView.findViewById(R.id.container);


        }


        @Override
        public void bind(final Message message) {
            super.bind(message);


            contactName.setText(message.getContent());


            contactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        Intent intent = new Intent(context, ContactDetailsActivity.class);
                        intent.putExtra("messageId", message.getMessageId());
                        intent.putExtra("extra-chat-id", message.getChatId());
                        context.startActivity(intent);
                    }

                }
            });

            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.messageContact(message.getContact());
                    }

                }
            });


            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });

            contactInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            messageButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
        }
    }


    /**
     * Same map handling as ReceivedLocationHolder on the sent base, so the row also shows time,
     * status icon and any quote.
     */
    public class SentLocationHolder extends BaseSentHolder implements OnMapReadyCallback {

        private GoogleMap map;
        private LatLng location;
        private MapView mapView;
        private TextView placeName, placeAddress;

        public SentLocationHolder(View itemView) {
            super(itemView);

            mapView = itemView.findViewById(R.id.map_view);
            placeName = itemView.findViewById(R.id.place_name);
            placeAddress = itemView.findViewById(R.id.place_address);

            mapView.onCreate(null);

            mapView.getMapAsync(this);

        }

        @Override
        public void bind(final Message message) {
            super.bind(message);


            final LatLng latLng = message.getLocation().toLatLng();
            placeAddress.setText(message.getLocation().getAddress());

            if (!MediaUtils.isNullOrEmpty(message.getLocation().getName())) {
                placeName.setText(message.getLocation().getName());
                placeName.setVisibility(View.VISIBLE);
            } else {
                placeName.setVisibility(View.GONE);
            }
            setLocation(latLng);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        Intent intent = IntentUtils.getOpenMapIntent(message.getLocation());
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }

                }
            });
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            MapsInitializer.initialize(context);

            googleMap.getUiSettings().setMapToolbarEnabled(false);

            if (location != null) {
                updateMarker();
            }
        }

        public void setLocation(LatLng loc) {
            location = loc;
            if (map != null) {
                updateMarker();
            }
        }

        protected void updateMarker() {
            map.clear();
            map.addMarker(new MarkerOptions().position(location));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 17.0F);
            map.moveCamera(cameraUpdate);

        }

    }

    /**
     * sent
     */
    class BaseSentHolder extends RecyclerView.ViewHolder {

        /**
         * timeText is null-checked in bind and may be missing from a layout; statusIcon is not, so
         * every sent layout built on this holder needs message_stat_img.
         */
        TextView timeText;
        ImageView statusIcon;
        private FrameLayout quotedFrame;
        private EmojiconTextView quotedText, quotedName;
        private ImageView quotedThumb;
        private View quotedColor;


        public BaseSentHolder(final View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.tv_time);
            statusIcon = itemView.findViewById(R.id.message_stat_img);
            quotedFrame = itemView.findViewById(R.id.quoted_message_frame);
            quotedColor = itemView.findViewById(R.id.quoted_color);
            quotedName = itemView.findViewById(R.id.tv_quoted_name);
            quotedText = itemView.findViewById(R.id.tv_quoted_text);
            quotedThumb = itemView.findViewById(R.id.quoted_thumb);


        }


        /**
         * Shared first step of every sent row: time, delivery icon from the message's stat value,
         * quote box with the sent colour set, and finally the selection tint. Unlike the received
         * base there is no sender line.
         */
        public void bind(final Message message) {
            if (timeText != null)
                timeText.setText(message.getTime());

            statusIcon.setImageResource(SelectionUtils.getMessageStatIcon(message.getMessageStat()));


            if (quotedFrame != null) {
                if (message.getQuotedMessageId() == null) {
                    quotedFrame.setVisibility(View.GONE);
                } else {
                    quotedFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_sent_background_color));
                    quotedName.setTextColor(ContextCompat.getColor(context, R.color.quoted_sent_text_color));
                    quotedColor.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_sent_quoted_color));

                    // As in the received base, the quoted message must exist locally.
                    final Message repliedMessage = RealmMessages.findMessage(message.getQuotedMessageId());


                    quotedFrame.setVisibility(View.VISIBLE);
                    quotedName.setText(getSenderDisplayName(repliedMessage));

                    quotedText.setText(MessageUtils.getMessageText(repliedMessage, false));

                    setMessageIcon(repliedMessage, quotedText);

                    if (repliedMessage.getThumb() != null) {
                        quotedThumb.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(context)
                                .load(Base64Utils.decode(repliedMessage.getThumb()))
                                .asBitmap()
                                .into(quotedThumb);
                    } else {
                        quotedThumb.setVisibility(View.GONE);
                    }

                    quotedFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isSelectionMode()) {
                                if (selectedMessages.contains(message)) {
                                    deselectMessage(itemView, message);
                                } else {
                                    selectMessage(itemView, message);
                                }

                            } else {

                                chatActivity.scrollToQuotedMessage(message.getQuotedMessageId());
                            }
                        }
                    });
                }

            }


            updateSelection(itemView, message);


        }
    }

    public class SentTextHolder extends BaseSentHolder {

        EmojiconTextView messageText;

        public SentTextHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.tv_message_content);

        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            messageText.setText(message.getContent());


        }
    }

    /**
     * Holder for DAY_ROW items; it binds nothing, so what the row shows comes from the layout
     * alone.
     */
    public class DayTextHolder extends RecyclerView.ViewHolder {

        public DayTextHolder(View itemView) {


            super(itemView);
        }


    }

    /**
     * Sent video row: always shows the video thumbnail, opens on tap at any status outside
     * selection mode, retries with upload and cancels through the progress bar, which toggles
     * selection in selection mode.
     */
    public class SentVideoHolder extends BaseSentHolder {


        private TextView durationText;
        private ImageView thumbView;
        private ImageButton playButton;
        private ProgressWithCancelView progressBar;
        private Button retryButton;

        public SentVideoHolder(final View itemView) {
            super(itemView);


            thumbView = itemView.findViewById(R.id.thumb_img);
            playButton = itemView.findViewById(R.id.btn_play_video);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = itemView.findViewById(R.id.btn_retry);
            durationText = itemView.findViewById(R.id.tv_media_duration);


        }

        @Override
        public void bind(final Message message) {
            super.bind(message);


            // Duration is shown only once the upload reaches status 2.
            if (message.getDownloadUploadStat() != 2) {
                durationText.setVisibility(View.GONE);
            } else {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(message.getMediaDuration());
            }
            byte[] imgBytes = Base64Utils.decode(message.getVideoThumb());

            //load only thumb
            com.bumptech.glide.Glide.with(context)
                    .load(imgBytes)
                    .asBitmap()
                    .into(thumbView);
            // The retry button is the second view here, so statuses 3 and 4 show it and 1 shows
            // the waiting bar.
            updateMessageStatusView(progressBar, retryButton, message.getDownloadUploadStat());


            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }

            //retry btn

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.upload(message);

                }
            });
            //cancel the upload
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.cancelDownloadOrUpload(message);
                    }
                }
            });


            thumbView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            playButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });

            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {


                        // No status check here: a sent video opens its local path even while
                        // uploading.
                        openMedia(message.getLocalPath(), currentUser, message.getMessageId(), thumbView, getAdapterPosition());

                    }

                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {


                        openMedia(message.getLocalPath(), currentUser, message.getMessageId(), thumbView, getAdapterPosition());
                    }
                }
            });


        }
    }

    /**
     * Like the received file row, but a tap opens the file at any status and retry calls upload.
     */
    public class SentFileHolder extends BaseSentHolder {

        private TextView fileSizeText, fileNameText, fileExtensionText;
        private ProgressWithCancelView progressBar;
        private ImageButton retryButton;
        private ImageView fileIcon;
        private RelativeLayout fileRoot;

        public SentFileHolder(View itemView) {
            super(itemView);
            fileSizeText = itemView.findViewById(R.id.tv_file_size);
            fileNameText = itemView.findViewById(R.id.tv_file_name);
            fileExtensionText = itemView.findViewById(R.id.tv_file_extension);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = itemView.findViewById(R.id.btn_retry);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileRoot = itemView.findViewById(R.id.file_root_container);
        }

        @Override
        public void bind(final Message message) {
            super.bind(message);


            //get the extension of the file
            String ext = MediaUtils.getFileExtension(message.getMetadata()).toUpperCase();
            //set the extension text according to the file extension
            fileExtensionText.setText(ext);

            fileNameText.setText(message.getMetadata());
            fileSizeText.setText(message.getFileSize());
            updateMediaStatusViews(progressBar, retryButton, fileIcon, message.getDownloadUploadStat());

            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelDownloadOrUpload(message);
                }
            });


            fileRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.openFile(message);
                    }

                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.upload(message);

                }
            });

        }
    }

    /**
     * Sent image row: shows the local file when it exists and the Base64 preview otherwise;
     * outside selection mode a tap opens media at any status, the progress bar cancels and the
     * download layout calls upload.
     */
    public class SentImageHolder extends BaseSentHolder {

        ImageView imageView;
        ProgressWithCancelView progressBar;
        LinearLayout downloadLayout;
        TextView fileSizeText;


        public SentImageHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img_msg);
            progressBar = itemView.findViewById(R.id.progress_bar_cancel);
            downloadLayout = itemView.findViewById(R.id.linear_layout_img_download);
            fileSizeText = itemView.findViewById(R.id.tv_file_size_img_download);

        }

        @Override
        public void bind(final Message message) {
            super.bind(message);


            fileSizeText.setText(message.getMetadata());


            // A missing local file falls back to the preview; any exception from the load is only
            // printed.
            if (!FileUtils.isFileExists(message.getLocalPath())) {
                byte[] imgBytes = Base64Utils.decode(message.getThumb());
                try {
                    com.bumptech.glide.Glide.with(context)
                            .load(imgBytes)
                            .asBitmap()
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                try {
                    // The path string goes to the loader directly, while the received row loads a
                    // file Uri.
                    com.bumptech.glide.Glide.with(context)
                            .load(message.getLocalPath())
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ViewCompat.setTransitionName(imageView, message.getMessageId());
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        openMedia(message.getLocalPath(), currentUser, message.getMessageId(), imageView, getAdapterPosition());
                    }
                }
            });


            updateMessageStatusView(progressBar, downloadLayout, message.getDownloadUploadStat());

            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.cancelDownloadOrUpload(message);


                    }
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClick(itemView, getAdapterPosition());
                    return true;
                }
            });
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        // Here the download layout calls upload rather than download.
                        chatActivity.upload(message);
                    }
                }
            });


        }
    }

    /**
     * Like the received audio row, but it never switches between headset and wave, its bar comes
     * from progress_voice_message, and retry calls upload.
     */
    public class SentAudioHolder extends BaseSentHolder {

        public TextView durationText;
        public ImageView playButton, headsetIcon;
        public SeekBar seekBar;
        public MusicWave waveView;
        private TextView audioSizeText;
        private ProgressWithCancelView progressBar;
        private ImageButton retryButton;

        public SentAudioHolder(View itemView) {
            super(itemView);

            waveView = itemView.findViewById(R.id.wave_view);
            progressBar = itemView.findViewById(R.id.progress_voice_message);
            retryButton = itemView.findViewById(R.id.btn_retry);
            playButton = itemView.findViewById(R.id.voice_play_btn);
            seekBar = itemView.findViewById(R.id.voice_seekbar);
            audioSizeText = itemView.findViewById(R.id.tv_audio_size);
            durationText = itemView.findViewById(R.id.tv_duration);
            headsetIcon = itemView.findViewById(R.id.img_headset);

        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            //seekbar is at 0 position if it's new voice message or the Activity is just killed
            seekBar.setProgress(0);

            //start with the play image
            playButton.setImageResource(SelectionUtils.getPlayIcon(false));


            updateMediaStatusViews(progressBar, retryButton, playButton, message.getDownloadUploadStat());

            if (message.getDownloadUploadStat() != 2) {
                audioSizeText.setVisibility(View.VISIBLE);
                audioSizeText.setText(message.getMetadata());
            } else {
                audioSizeText.setVisibility(View.GONE);
            }

            if (mediaStates.containsKey(message.getMessageId())) {


                MediaState mediaState = mediaStates.get(message.getMessageId());

                //set the saved duration text
                if (mediaState.getDuration() != null)
                    durationText.setText(mediaState.getDuration());

                //if we have saved max progress (according to audio file , we set it)
                if (mediaState.getMax() != -1) {
                    seekBar.setMax(mediaState.getMax());
                }

                //check if we have a saved progress
                if (mediaState.getProgress() != -1) {
                    seekBar.setProgress(mediaState.getProgress());
                }


                playButton.setImageResource(SelectionUtils.getPlayIcon(mediaState.isPlaying()));

            } else {
                durationText.setText(message.getMediaDuration());


            }
            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.playAudio(message.getMessageId(), message.getLocalPath(), getAdapterPosition(), getSavedProgress(message.getMessageId()));
                    }


                }
            });


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (fromUser)
                        onSeekProgressChanged(seekBar, progress, message, durationText);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelDownloadOrUpload(message);

                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.upload(message);

                }
            });

        }


    }

    /**
     * Voice row with the user's own avatar and a seen-state icon. When mediaStates has no entry,
     * the counter keeps the message duration and the play icon keeps the idle form set earlier in
     * bind.
     */
    public class SentVoiceHolder extends BaseSentHolder {


        public ImageView playButton;
        public SeekBar seekBar;
        public CircleImageView circleImage;
        public TextView durationText;
        public ProgressWithCancelView progressBar;
        private ImageView statusIcon;
        public ImageButton retryButton;

        public SentVoiceHolder(View itemView) {
            super(itemView);

            playButton = itemView.findViewById(R.id.voice_play_btn);
            seekBar = itemView.findViewById(R.id.voice_seekbar);
            circleImage = itemView.findViewById(R.id.voice_circle_img);
            durationText = itemView.findViewById(R.id.tv_duration);
            progressBar = itemView.findViewById(R.id.progress_voice_message);
            statusIcon = itemView.findViewById(R.id.voice_message_stat);
            retryButton = itemView.findViewById(R.id.btn_retry);

        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            // Loaded only when a thumbnail was read at construction.
            if (myThumbImg != null)
                com.bumptech.glide.Glide.with(context)
                        .load(Base64Utils.decode(myThumbImg))
                        .asBitmap()
                        .into(circleImage);

            durationText.setText(message.getMediaDuration());

            //seekbar is at 0 position if it's new voice message or the Activity is just killed
            seekBar.setProgress(0);

            //start with the play image
            playButton.setImageResource(SelectionUtils.getPlayIcon(false));

            updateMediaStatusViews(progressBar, retryButton, playButton, message.getDownloadUploadStat());


            //set the voice message status image
            statusIcon.setImageResource(SelectionUtils.getVoiceMessageStatIcon(message.isVoiceMessageSeen()));


            // Fields stored as null or -1 are skipped, leaving the values set earlier in this
            // bind.
            if (mediaStates.containsKey(message.getMessageId())) {


                MediaState mediaState = mediaStates.get(message.getMessageId());

                //set the saved duration text
                if (mediaState.getDuration() != null)
                    durationText.setText(mediaState.getDuration());

                //if we have saved max progress (according to audio file , we set it)
                if (mediaState.getMax() != -1) {
                    seekBar.setMax(mediaState.getMax());
                }

                //check if we have a saved progress
                if (mediaState.getProgress() != -1) {
                    seekBar.setProgress(mediaState.getProgress());
                }

                //if is it paused set play icon else set pause icon

                playButton.setImageResource(SelectionUtils.getPlayIcon(mediaState.isPlaying()));

            }
            if (progressMap.containsKey(message.getMessageId())) {
                if (message.getDownloadUploadStat() == 1) {
                    progressBar.setProgress(progressMap.get(message.getMessageId()));

                }
            }


            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }

                    } else {
                        chatActivity.playAudio(message.getMessageId(), message.getLocalPath(), getAdapterPosition(), getSavedProgress(message.getMessageId()));
                    }


                }
            });


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        onSeekProgressChanged(seekBar, progress, message, durationText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelDownloadOrUpload(message);

                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.upload(message);

                }
            });

        }
    }

}
