package com.devlomi.fireapp.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of the main screen's pages. A is the page's list adapter, B the type of its rows.
 */
public abstract class BaseFragment<A, B> extends Fragment {

    /**
     * True when the page shows the text-status button above the main one.
     */
    public boolean hasFloatingButton() {
        return true;
    }

    /**
     * True while this page is the one the user sees.
     */
    public boolean isFabShown() {
        return getUserVisibleHint();
    }

    public void filterStatuses(String query) {
    }

    /**
     * Ending a search shows the whole list again.
     */
    public void onSearchClose() {
        filterStatuses("");
    }

    public boolean isAdEnabled() {
        return false;
    }

    public void loadAd(AdView adView) {
        if (isAdEnabled()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
