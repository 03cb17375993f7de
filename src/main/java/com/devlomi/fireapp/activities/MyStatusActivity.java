/*
 * Builds a plain list of the signed-in user's filtered statuses, one row per status, read from
 * StatusRepository. Every row starts ViewStatusActivity for that same user. The viewer reloads the
 * statuses itself and picks its own starting status, so the tapped position is never passed on.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.utils.DateUtils;
import com.devlomi.fireapp.utils.SessionUtils;
import com.devlomi.fireapp.utils.StatusRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's statuses of the last 24 hours with their times; a tap opens the viewer.
 */
public class MyStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        List<String> rows = new ArrayList<>();
        // A null result leaves the list empty instead of failing.
        UserStatuses myStatuses = StatusRepository.getInstance().getUserStatuses(SessionUtils.getUid());
        if (myStatuses != null) {
            for (Status status : myStatuses.getFilteredStatuses()) {
                String time = DateUtils.formatStatusTime(status.getTimestamp());
                // Type 3 statuses carry text, so their row puts the text on a second line under
                // the time; other types show only the time. Example: a text status "hi" gives the
                // formatted time, a newline, then hi.
                rows.add(status.getType() == 3 ? time + "\n" + status.getTextStatus().getText() : time);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyStatusActivity.this, ViewStatusActivity.class);
                // Only the uid is sent. The viewer opens at its first unseen status, not at the
                // tapped row.
                intent.putExtra("uid", SessionUtils.getUid());
                startActivity(intent);
            }
        });
    }
}
