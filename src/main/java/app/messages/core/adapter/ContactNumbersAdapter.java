/*
 * Shows phone contacts in an expandable list from the thoughtbot library. Each contact is a group:
 * its title fills a name row, and its items, phone number strings, fill rows whose check state the
 * library tracks. The library calls the create and bind methods for group rows and child rows
 * separately, passing flat positions. expandAll opens every collapsed group so that all numbers
 * are visible at once.
 */
package app.messages.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Checkable;
import android.widget.TextView;

import com.devlomi.fireapp.model.PhoneContact;
import com.paki.fireapp.R;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Contacts as group rows, each followed by its numbers as checkable rows.
 */
public class ContactNumbersAdapter extends CheckableChildRecyclerViewAdapter<ContactNumbersAdapter.ContactHolder, ContactNumbersAdapter.NumberHolder> {

    /**
     * The library keeps this list as its groups; each PhoneContact supplies the title and number
     * items bound below.
     */
    public ContactNumbersAdapter(List<PhoneContact> contacts) {
        super(contacts);
    }

    /**
     * toggleGroup flips a group's state, so each group is toggled only when collapsed. Toggling an
     * open group would close it.
     */
    public void expandAll() {
        for (ExpandableGroup group : getGroups()) {
            if (!isGroupExpanded(group)) {
                toggleGroup(group);
            }
        }
    }

    @Override
    public ContactHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_name, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public NumberHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_number, parent, false);
        return new NumberHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(ContactHolder holder, int flatPosition, ExpandableGroup group) {
        // The group title is the text shown as the contact's name.
        holder.tvName.setText(group.getTitle());
    }

    @Override
    public void onBindCheckChildViewHolder(NumberHolder holder, int flatPosition, CheckedExpandableGroup group, int childIndex) {
        // Each child item is cast to String, so a group's items must be the number strings. Any
        // other item type throws ClassCastException here.
        holder.tvNumber.setText((String) group.getItems().get(childIndex));
    }

    /**
     * Holds the name text view of a group row.
     */
    static class ContactHolder extends GroupViewHolder {
        private final TextView tvName;

        ContactHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_contact_name);
        }
    }

    /**
     * Holds the number view of a checkable child row.
     */
    static class NumberHolder extends CheckableChildViewHolder {
        private final CheckedTextView tvNumber;

        NumberHolder(View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_contact_number);
        }

        @Override
        public Checkable getCheckable() {
            // The CheckedTextView is the Checkable the library checks and unchecks, so a number's
            // selection shows as that view's check mark.
            return tvNumber;
        }
    }
}
