package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.paki.fireapp.R;

/**
 * The start of a new group, or of a broadcast list when started with "isBroadcast".
 */
public class NewGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_ActionBar);
        super.onCreate(savedInstanceState);
        boolean isBroadcast = getIntent().getBooleanExtra("isBroadcast", false);
        setTitle(isBroadcast ? R.string.new_broadcast : R.string.new_group);
    }
}
