package com.devlomi.fireapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paki.fireapp.R;

/**
 * The calls page. Past calls are not stored anywhere, so it shows an empty page with no nested
 * screens: it is always at its root.
 */
public class CallsFragment extends BaseFragment<Void, Void> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calls, container, false);
    }

    @Override
    public boolean hasFloatingButton() {
        return false;
    }

    public boolean isInRootState() {
        return true;
    }

    public void goBackToRoot() {
    }
}
