/*
 * The chats page. Its view is a RecyclerView inflated from the layout and backed by one
 * ChatsAdapter over all chats in Realm. Searches from the host reach the adapter through
 * filterStatuses, and getChatsAdapter exposes the same adapter so the host can reach its
 * selection.
 */
package com.devlomi.fireapp.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.adapters.ChatsAdapter;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.utils.RealmHelper;
import com.paki.fireapp.R;

public class FragmentChats extends BaseFragment<ChatsAdapter, Chat> {

    private ChatsAdapter chatsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is cast to RecyclerView, so that layout must have a RecyclerView as
        // its root.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_chats, container, false);
        // Kept across view re-creation so the action-mode selection survives leaving the page.
        if (chatsAdapter == null) {
            // The host is cast to MainActivity, so this page works only inside that activity.
            chatsAdapter = new ChatsAdapter(RealmHelper.getInstance().getAllChats(), (MainActivity) getActivity());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(chatsAdapter);
        return recyclerView;
    }

    public ChatsAdapter getChatsAdapter() {
        return chatsAdapter;
    }

    @Override
    public boolean hasFloatingButton() {
        return false;
    }

    @Override
    public void filterStatuses(String query) {
        // A search that arrives before the view is first created has no adapter to filter and is
        // ignored.
        if (chatsAdapter != null) {
            chatsAdapter.filter(query);
        }
    }
}
