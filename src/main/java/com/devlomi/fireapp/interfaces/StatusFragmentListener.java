package com.devlomi.fireapp.interfaces;

/**
 * Host callbacks of the status page.
 */
public interface StatusFragmentListener {
    void onCameraRequested();

    void refreshUsers();
}
