package com.devlomi.fireapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches the phone numbers of the device's contacts against the users in the database and stores
 * the matched users under their contact names.
 */
public class ContactsSyncer {

    public interface OnSyncFinishedCallback {
        void onSyncFinished();
    }

    // The callback may be null.
    public static void syncContacts(Context context, final OnSyncFinishedCallback callback) {
        final Map<String, String> names = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                names.put(digits(cursor.getString(1)), cursor.getString(0));
            }
            cursor.close();
        }

        FireConstants.usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot record : snapshot.getChildren()) {
                    String name = findName(names, record.child("phone").getValue(String.class));
                    if (name != null && !record.getKey().equals(SessionUtils.getUid())) {
                        UserDataFetcher.saveUser(record, name);
                    }
                }
                finish(callback);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                finish(callback);
            }
        });
    }

    private static void finish(OnSyncFinishedCallback callback) {
        if (callback != null) {
            callback.onSyncFinished();
        }
    }

    // A contact's number may lack the country code, so it matches a phone ending with its digits.
    private static String findName(Map<String, String> names, String phone) {
        if (phone == null) {
            return null;
        }
        String digits = digits(phone);
        for (Map.Entry<String, String> contact : names.entrySet()) {
            if (contact.getKey().length() >= 7 && digits.endsWith(contact.getKey())) {
                return contact.getValue();
            }
        }
        return null;
    }

    // Digits only, without the leading zeros of a trunk or international prefix.
    private static String digits(String number) {
        return number.replaceAll("\\D", "").replaceFirst("^0+", "");
    }
}
