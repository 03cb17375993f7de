/*
 * Sets the action-bar theme before super.onCreate so the window uses it, then titles the screen;
 * it sets no content view of its own.
 */
package com.devlomi.fireapp.activities.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.paki.fireapp.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_ActionBar);
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
    }
}
