/*
 * Lists the same users as NewCallActivity, with the same labels through its names(). It starts
 * ChatActivity for the tapped user by uid and then closes itself.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.RealmHelper;
import com.paki.fireapp.R;

import java.util.List;

/**
 * Lists the contacts who use the app; picking one opens the chat with them.
 */
public class NewChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_ActionBar);
        super.onCreate(savedInstanceState);
        setTitle(R.string.new_chat);

        final List<User> users = RealmHelper.getInstance().getAllUsers();
        ListView listView = new ListView(this);
        // Rows come from the same list in order, so a row's position is also that user's index in
        // users.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NewCallActivity.names(users)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewChatActivity.this, ChatActivity.class);
                intent.putExtra("uid", users.get(position).getUid());
                startActivity(intent);
                // finish() after startActivity removes the picker from the back stack, so going
                // back from the chat does not return here.
                finish();
            }
        });
        setContentView(listView);
    }
}
