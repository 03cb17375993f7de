/*
 * Keeps a filtered copy, shownChats, of a live Realm result set and binds it to rows. The result
 * set's change listener reruns the current query, so new or changed chats stay filtered by the
 * active search. Selection is a separate list reported to MainActivity, which owns the action
 * mode: the adapter asks whether the mode is on, starts and ends it, and passes the selected
 * count. Rows read only shownChats, so every position refers to the filtered list.
 */
package com.devlomi.fireapp.adapters;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devlomi.fireapp.activities.ChatActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.Base64Utils;
import com.paki.fireapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * The chats list of the main screen. Long-pressing chats selects them for MainActivity's action
 * mode; while it is on, a tap toggles a chat instead of opening it.
 */
public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatHolder> {

    private final RealmResults<Chat> chats;
    private final MainActivity activity;
    /**
     * What the rows show; rebuilt from chats on each filter call.
     */
    private final List<Chat> shownChats = new ArrayList<>();
    /**
     * Chats picked in action mode, in pick order. getSelectedChatForActionMode returns this list
     * itself, so the caller sees later changes.
     */
    private final List<Chat> selectedChats = new ArrayList<>();
    /**
     * Last query, kept so a Realm change can reapply it. The empty string matches every named
     * chat, since every string contains it.
     */
    private String query = "";

    private final RealmChangeListener<RealmResults<Chat>> changeListener = new RealmChangeListener<RealmResults<Chat>>() {
        @Override
        public void onChange(RealmResults<Chat> results) {
            // Realm calls this after the results change. Rebuilding the filtered list keeps row
            // positions in step with the data.
            filter(query);
        }
    };

    public ChatsAdapter(RealmResults<Chat> chats, MainActivity activity) {
        this.chats = chats;
        this.activity = activity;
        // Fills shownChats at once, so every chat with a name or phone shows before any search.
        filter("");
    }

    public List<Chat> getSelectedChatForActionMode() {
        return selectedChats;
    }

    /**
     * Only clears the list and redraws; it does not call exitActionMode itself.
     */
    public void clearSelection() {
        selectedChats.clear();
        notifyDataSetChanged();
    }

    // A user with no name (not in the contacts) shows by phone number, as in MessagesAdapter.
    private static String getDisplayName(User user) {
        String name = user.getUserName();
        // Example: a name of null or "" falls back to the phone number; "Ann" stays Ann.
        return name == null || name.equals("") ? user.getPhone() : name;
    }

    /**
     * Shows only the chats whose name (or phone number, for a user with none) contains the query, ignoring case.
     */
    public void filter(String query) {
        this.query = query;
        // Both sides are lowered with the default locale, so case is ignored: query "an" matches
        // "Ann" and "JOAN".
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        shownChats.clear();
        for (Chat chat : chats) {
            String name = getDisplayName(chat.getUser());
            // A user with neither name nor phone gives null and is left out of every search, even
            // the empty one.
            if (name != null && name.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                shownChats.add(chat);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is attached only while a RecyclerView holds the adapter and is removed on
        // detach, so the adapter stops receiving Realm changes while detached.
        chats.addChangeListener(changeListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        chats.removeChangeListener(changeListener);
    }

    @Override
    public int getItemCount() {
        return shownChats.size();
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        final Chat chat = shownChats.get(position);
        final User user = chat.getUser();
        holder.name.setText(getDisplayName(user));
        holder.lastMessage.setText(chat.getLastMessage() == null ? "" : chat.getLastMessage().getContent());
        holder.muted.setVisibility(chat.isMuted() ? View.VISIBLE : View.GONE);
        // With no stored thumbnail, a default avatar shows; otherwise the Base64 thumbnail is
        // decoded to a bitmap on every bind.
        if (user.getThumbImg() == null) {
            holder.avatar.setImageResource(R.drawable.ic_avatar);
        } else {
            byte[] thumb = Base64Utils.decode(user.getThumbImg());
            holder.avatar.setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        }
        // Set on every bind because a recycled row keeps the background of the chat it last
        // showed.
        holder.itemView.setBackgroundResource(selectedChats.contains(chat) ? R.color.item_selected_background_color : android.R.color.transparent);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While action mode is on, a tap changes the selection; only outside it does a tap
                // open the chat.
                if (activity.isActionModeActive()) {
                    toggleSelection(chat);
                } else {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    // The chat id goes under the same "uid" key that NewChatActivity uses for a
                    // user's uid.
                    intent.putExtra("uid", chat.getChatId());
                    activity.startActivity(intent);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(chat);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openProfilePhoto(user);
            }
        });
    }

    private void toggleSelection(Chat chat) {
        // remove returns false when the chat was not selected, and the chat is then added, so one
        // call both selects and deselects.
        if (!selectedChats.remove(chat)) {
            selectedChats.add(chat);
        }

        // Deselecting the last chat ends action mode; the method returns here, before the count
        // update and redraw below.
        if (selectedChats.isEmpty()) {
            activity.exitActionMode();
            return;
        }
        // The first selection, made by a long press outside action mode, starts the mode; later
        // selections only update the count.
        if (!activity.isActionModeActive()) {
            activity.enterActionMode();
        }
        activity.onSelectedCountChanged(selectedChats.size());
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per created view, so binding does not search the view tree
     * again.
     */
    static class ChatHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView lastMessage;
        final ImageView muted;

        ChatHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_chat_avatar);
            name = itemView.findViewById(R.id.tv_chat_name);
            lastMessage = itemView.findViewById(R.id.tv_last_message);
            muted = itemView.findViewById(R.id.img_muted);
        }
    }
}
