/*
 * Fetches the message named by the two extras from Realm and shows its attached contact: the name,
 * and the numbers one per line. The message must exist and carry a contact, since both lookups are
 * used directly.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.utils.RealmHelper;
import com.paki.fireapp.R;

/**
 * The contact card of a contact message (extras "messageId", "extra-chat-id"): its name and numbers.
 */
public class ContactDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        // Looks up the message by message id and chat id, then reads its contact card.
        RealmContact contact = RealmHelper.getInstance()
                .getMessage(getIntent().getStringExtra("messageId"), getIntent().getStringExtra("extra-chat-id"))
                .getContact();
        ((TextView) findViewById(R.id.tv_contact_details_name)).setText(contact.getName());
        ((TextView) findViewById(R.id.tv_contact_details_numbers)).setText(TextUtils.join("\n", contact.getNumbers()));
    }
}
