// Stand-in for thoughtbot expandablecheckrecyclerview: a group where any number of children can be checked.
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;

import java.util.List;

public abstract class MultiCheckExpandableGroup<T> extends CheckedExpandableGroup<T> {

    public MultiCheckExpandableGroup(String title, List<T> items) {
        super(title, items);
    }

    protected MultiCheckExpandableGroup(Parcel in) {
        super(in);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        if (checked) {
            checkChild(childIndex);
        } else {
            unCheckChild(childIndex);
        }
    }
}
