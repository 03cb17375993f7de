/*
 * Host callbacks a page uses to shift the floating button and start an action mode.
 */
package com.devlomi.fireapp.interfaces;

import android.view.ActionMode;

public interface MainActionListener {
    void setFabBottomMargin(boolean shouldExtend);

    void requestActionMode(ActionMode.Callback callback);
}
