/*
 * Wraps the expandable checklist library's group: the contact name is the group title and the
 * numbers are the child items. getName and getNumbers just read them back through getTitle and
 * getItems.
 */
package com.devlomi.fireapp.model;

import android.os.Parcel;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

/**
 * A contact's name with its phone numbers; each number can be checked on its own.
 */
public class PhoneContact extends MultiCheckExpandableGroup<String> {

    public PhoneContact(String name, List<String> numbers) {
        super(name, numbers);
    }

    /**
     * Rebuilds a contact from a Parcel through the parent's reading; used by CREATOR.
     */
    protected PhoneContact(Parcel in) {
        super(in);
    }

    public String getName() {
        return getTitle();
    }

    public List<String> getNumbers() {
        return getItems();
    }

    /**
     * Parcelable readers look up this static field by name; without it, a parcelled PhoneContact
     * cannot be recreated.
     */
    public static final Creator<PhoneContact> CREATOR = new Creator<PhoneContact>() {
        @Override
        public PhoneContact createFromParcel(Parcel in) {
            return new PhoneContact(in);
        }

        @Override
        public PhoneContact[] newArray(int size) {
            return new PhoneContact[size];
        }
    };
}
