// Stand-in for Realm's RecyclerView adapter (realm-android-adapters): a RecyclerView adapter over
// an OrderedRealmCollection. With autoUpdate it redraws after each committed change of the store
// while it is attached to a RecyclerView.
package io.realm;

import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final boolean hasAutoUpdates;
    private final RealmChangeListener<Object> listener = new RealmChangeListener<Object>() {
        @Override
        public void onChange(Object collection) {
            // Every change redraws the whole list here, whereas Realm's adapter reports the
            // inserted, deleted and changed item ranges when it gets a change set.
            notifyDataSetChanged();
        }
    };
    private OrderedRealmCollection<T> adapterData;
    private int attachedCount;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    public T getItem(int index) {
        return adapterData == null ? null : adapterData.get(index);
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (hasAutoUpdates && attachedCount > 0) {
            stopListening(adapterData);
            listen(data);
        }
        adapterData = data;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && attachedCount++ == 0) {
            listen(adapterData);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && --attachedCount == 0) {
            stopListening(adapterData);
        }
    }

    private void listen(OrderedRealmCollection<T> data) {
        if (data != null) {
            Realm.addListener(data, listener);
        }
    }

    private void stopListening(OrderedRealmCollection<T> data) {
        if (data != null) {
            Realm.removeListener(data, listener);
        }
    }
}
