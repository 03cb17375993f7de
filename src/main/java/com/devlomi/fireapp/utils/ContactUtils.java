package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

    /**
     * Copies of the given contacts holding only their checked numbers; contacts with no checked
     * number are left out.
     */
    public static ArrayList<PhoneContact> getSelectedContacts(List<PhoneContact> groups) {
        ArrayList<PhoneContact> selected = new ArrayList<>();
        for (PhoneContact contact : groups) {
            List<String> numbers = new ArrayList<>();
            for (int i = 0; i < contact.getNumbers().size(); i++) {
                if (contact.isChildChecked(i)) {
                    numbers.add(contact.getNumbers().get(i));
                }
            }
            if (!numbers.isEmpty()) {
                selected.add(new PhoneContact(contact.getName(), numbers));
            }
        }
        return selected;
    }
}
