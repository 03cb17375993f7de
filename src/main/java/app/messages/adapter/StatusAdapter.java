/*
 * Lists other users' statuses in a RecyclerView that follows a Realm collection of UserStatuses.
 * Each row is bound with the user's name (or the user id when no name is stored), the formatted
 * time of the latest status, and a thumbnail decoded from a string. filter swaps the adapter's
 * data between the full collection kept at construction and a new list of matches. A tap on a row
 * passes the row's UserStatuses to the listener given to the constructor.
 */
package app.messages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.utils.Base64Utils;
import com.devlomi.fireapp.utils.DateUtils;
import com.paki.fireapp.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.realm.OrderedRealmCollection;
import io.realm.RealmList;
import io.realm.RealmRecyclerViewAdapter;

import java.util.Locale;

/**
 * Other users' statuses, one row per user with their photo, name and latest status time. The
 * section headers are drawn by StatusItemDecoration.
 */
public class StatusAdapter extends RealmRecyclerViewAdapter<UserStatuses, StatusAdapter.StatusHolder> {

    public interface OnStatusClickListener {
        void onStatusClick(View view, UserStatuses userStatuses);
    }

    /**
     * The collection passed at construction, kept so that filter always searches the full set and
     * can restore it after updateData has replaced the shown data with a filtered list.
     */
    private final OrderedRealmCollection<UserStatuses> allStatuses;
    private final Context context;
    /**
     * Called on every row tap, so it must not be null.
     */
    private final OnStatusClickListener listener;

    public StatusAdapter(OrderedRealmCollection<UserStatuses> data, boolean autoUpdate, Context context, OnStatusClickListener listener) {
        super(data, autoUpdate);
        this.allStatuses = data;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Display name and filter key. Falls back to the status owner's user id when the linked User
     * is missing or has no name, so such rows show and match on the id.
     */
    private static String getName(UserStatuses userStatuses) {
        User user = userStatuses.getUser();
        return user != null && user.getUserName() != null ? user.getUserName() : userStatuses.getUserId();
    }

    /**
     * Shows only the users whose name contains the query, ignoring case; an empty query shows all.
     */
    public void filter(String query) {
        // A null or blank query (e.g. "   ") restores the full collection instead of filtering.
        if (query == null || query.trim().isEmpty()) {
            updateData(allStatuses);
            return;
        }
        // The query is trimmed and lower-cased with the same default locale as the names, so " Ann
        // " matches a user named "Joanna".
        String lowerQuery = query.trim().toLowerCase(Locale.getDefault());
        // Matches go into a new RealmList in the order of allStatuses. The shown list is rebuilt
        // from allStatuses on each call, so narrowing a query never searches only the previous
        // results.
        RealmList<UserStatuses> filtered = new RealmList<>();
        for (UserStatuses userStatuses : allStatuses) {
            if (getName(userStatuses).toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                filtered.add(userStatuses);
            }
        }
        updateData(filtered);
    }

    @Override
    public StatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StatusHolder(LayoutInflater.from(context).inflate(R.layout.row_status, parent, false));
    }

    @Override
    public void onBindViewHolder(StatusHolder holder, int position) {
        final UserStatuses userStatuses = getItem(position);
        holder.userName.setText(getName(userStatuses));
        holder.time.setText(DateUtils.formatStatusTime(userStatuses.getLastStatusTimestamp()));
        User user = userStatuses.getUser();
        if (user != null && user.getThumbImg() != null) {
            // The stored thumbnail is a string that Base64Utils.decode turns into bytes, which
            // Glide loads as a bitmap into the round image view.
            Glide.with(context).load(Base64Utils.decode(user.getThumbImg())).asBitmap().into(holder.userImage);
        } else {
            // Rows are recycled, so a user without a thumbnail must clear the image, or the photo
            // of the row's previous user would stay visible.
            holder.userImage.setImageDrawable(null);
        }
        // The listener is set again on each bind so that it captures this position's item, not the
        // item the recycled view showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStatusClick(v, userStatuses);
            }
        });
    }

    /**
     * Caches the three views of row_status so that binding does not look them up again.
     */
    static class StatusHolder extends RecyclerView.ViewHolder {
        final CircleImageView userImage;
        final TextView userName;
        final TextView time;

        StatusHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.img_status_user);
            userName = itemView.findViewById(R.id.tv_status_username);
            time = itemView.findViewById(R.id.tv_status_time);
        }
    }
}
