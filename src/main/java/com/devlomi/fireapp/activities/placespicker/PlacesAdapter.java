/*
 * Shows a list of places in a RecyclerView and reports taps. Each row is inflated from row_place.
 * When a row is bound, its holder fills the name and address text, loads the icon URL with Glide,
 * and sets a click handler that hands the row's view and Place to the optional listener.
 */
package com.devlomi.fireapp.activities.placespicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.paki.fireapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {
    /**
     * May stay null, in which case clicks are ignored. It is read at click time, so setting it
     * later also applies to rows already bound.
     */
    private OnPlaceClickListener listener;
    private final Context context;
    /**
     * The adapter keeps the list it is given, so item count and binding follow that list's current
     * contents.
     */
    private final List<Place> places;

    public PlacesAdapter(Context context, List<Place> places) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(places, "places");
        this.context = context;
        this.places = places;
    }

    /**
     * Static accessor the inner holder uses to reach the adapter's context for Glide.
     */
    public static final Context getContext(PlacesAdapter adapter) {
        return adapter.context;
    }

    public final OnPlaceClickListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.bind(this.places.get(position));
    }

    public final void setListener(OnPlaceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.places.size();
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Not attached here because the RecyclerView attaches the row itself. The parent is still
        // passed so the layout's params apply.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_place, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(row, "row");
        return new PlaceViewHolder(row);
    }

    public interface OnPlaceClickListener {
        void onPlaceClick(View view, Place place);
    }

    public final class PlaceViewHolder extends RecyclerView.ViewHolder {
        public PlaceViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        }

        /**
         * Runs again each time a recycled holder is reused, so the click handler is replaced and
         * captures the place now shown.
         */
        public final void bind(final Place place) {
            Intrinsics.checkParameterIsNotNull(place, "place");
            TextView nameText = this.itemView.findViewById(R.id.tv_place_name);
            Intrinsics.checkExpressionValueIsNotNull(nameText, "itemView.tv_place_name");
            nameText.setText(place.getName());
            TextView addressText = this.itemView.findViewById(R.id.tv_place_address);
            Intrinsics.checkExpressionValueIsNotNull(addressText, "itemView.tv_place_address");
            addressText.setText(place.getAddress());
            Glide.with(PlacesAdapter.getContext(PlacesAdapter.this)).load(place.getIconUrl()).into((CircleImageView) this.itemView.findViewById(R.id.icon_location));
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnPlaceClickListener clickListener = PlacesAdapter.this.getListener();
                    // With no listener set, the tap does nothing.
                    if (clickListener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(view, "it");
                        clickListener.onPlaceClick(view, place);
                    }
                }
            });
        }
    }
}
