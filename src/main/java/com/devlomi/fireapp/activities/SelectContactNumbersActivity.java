/*
 * Lets the user choose which phone numbers of the passed contacts to keep. The "contactList"
 * parcelable list fills an expandable check adapter with every group expanded and every number
 * pre-checked. The send button returns the contacts ContactUtils builds from the checked numbers,
 * under the same "contactList" key with RESULT_OK. With no such extra the screen stays empty and
 * the button has no action.
 */
package com.devlomi.fireapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.messages.core.adapter.ContactNumbersAdapter;

import com.devlomi.fireapp.model.PhoneContact;
import com.devlomi.fireapp.utils.ContactUtils;
import com.paki.fireapp.R;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class SelectContactNumbersActivity extends AppCompatActivity {

    private RecyclerView numbersRecycler;
    private FloatingActionButton sendFab;

    /**
     * Calls checkChild(k) for every child index of every group. This runs once, after expandAll and before
     * the adapter is attached.
     */
    private void selectAllNumbers(ContactNumbersAdapter adapter) {
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            // Each group must be a CheckedExpandableGroup or the cast throws. For example,
            // contacts with 2 and 1 numbers get 3 checkChild calls.
            CheckedExpandableGroup group = (CheckedExpandableGroup) adapter.getGroups().get(i);
            for (int k = 0; k < group.getItems().size(); k++) {
                group.checkChild(k);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_numbers);

        numbersRecycler = findViewById(R.id.rv_numbers_for_contact_selector);
        sendFab = findViewById(R.id.fab_send_contact_select);


        // Returns before the title is set, the adapter is attached or the button is wired.
        if (!getIntent().hasExtra("contactList"))
            return;

        getSupportActionBar().setTitle(R.string.select_numbers);
        ArrayList contactGroupList = getIntent().getParcelableArrayListExtra("contactList");


        final ContactNumbersAdapter adapter = new ContactNumbersAdapter(contactGroupList);
        // Expanded before attachment so the recycler's first layout already shows every number.
        adapter.expandAll();

        selectAllNumbers(adapter);

        numbersRecycler.setLayoutManager(new LinearLayoutManager(this));
        numbersRecycler.setAdapter(adapter);

        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                List contactGroups = adapter.getGroups();
                // ContactUtils turns the adapter's current check states into the contacts to
                // return.
                List<PhoneContact> selectedContacts = ContactUtils.getSelectedContacts(contactGroups);

                Intent intent = new Intent();
                // The cast requires getSelectedContacts to return an ArrayList; any other List
                // type throws here.
                intent.putParcelableArrayListExtra("contactList", (ArrayList<? extends Parcelable>) selectedContacts);

                setResult(Activity.RESULT_OK, intent);
                finish();


            }
        });
    }
}
