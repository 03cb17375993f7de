/*
 * Shows every user RealmHelper returns as a plain list and hands the tapped user's phone number to
 * the system dialer. names() is also used by NewChatActivity, so both pickers label their rows the
 * same way.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.RealmHelper;
import com.paki.fireapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the contacts who use the app; picking one opens the dialer with their number.
 */
public class NewCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window the activity
        // creates.
        setTheme(R.style.AppTheme_ActionBar);
        super.onCreate(savedInstanceState);
        setTitle(R.string.new_call);

        final List<User> users = RealmHelper.getInstance().getAllUsers();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names(users)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_DIAL only fills in the dialer and places no call. Position indexes users
                // directly because the adapter's rows were built from this same list in the same
                // order.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + users.get(position).getPhone())));
            }
        });
        setContentView(listView);
    }

    // A user without a name is shown by phone number.
    static List<String> names(List<User> users) {
        // Example: a user with a null name and phone +1555 shows as +1555. Only null falls back
        // here; an empty name is kept as an empty row, unlike ChatsAdapter's rule.
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getUserName() != null ? user.getUserName() : user.getPhone());
        }
        return names;
    }
}
