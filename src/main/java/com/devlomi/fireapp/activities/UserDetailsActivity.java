package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.StatusRepository;

/**
 * Shows the name of the user or group given in the "uid" extra.
 */
public class UserDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = StatusRepository.getInstance().getUser(getIntent().getStringExtra("uid"));
        TextView name = new TextView(this);
        name.setText(user.getUserName());
        setContentView(name);
    }
}
