package com.devlomi.fireapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.RealmLocation;
import com.paki.fireapp.R;

import java.util.Locale;

public class IntentUtils {

    // A chooser to send the invite text through any app that shares text.
    public static Intent createInviteIntent(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_text));
        return Intent.createChooser(share, context.getString(R.string.invite_via));
    }

    // The contacts app's "new contact" screen, filled with the card's name and first number.
    public static Intent getAddContactIntent(RealmContact contact) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
        if (!contact.getNumbers().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getNumbers().get(0));
        }
        return intent;
    }

    // A maps app showing the place with a pin, labelled with its name or address.
    public static Intent getOpenMapIntent(RealmLocation location) {
        String label = location.getName() != null && !location.getName().isEmpty() ? location.getName() : location.getAddress();
        String point = String.format(Locale.US, "%f,%f", location.getLat(), location.getLng());
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label) + ")"));
    }
}
