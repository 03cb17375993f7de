/*
 * Checks the contact-number picker. The activity shows each contact's name as a header row
 * followed by its numbers, and every number starts checked. The send button returns, under the
 * same "contactList" extra, only the numbers that are still checked. Without that extra the list
 * gets no adapter and sending does nothing. The last test calls ContactUtils.getSelectedContacts
 * directly to check how it filters numbers and drops contacts.
 */
package com.devlomi.fireapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.devlomi.fireapp.model.PhoneContact;
import com.devlomi.fireapp.utils.ContactUtils;
import com.paki.fireapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectContactNumbersActivityTest {

    /**
     * Wraps the numbers in an ArrayList so the contact holds a resizable list, not the fixed-size
     * view that Arrays.asList returns.
     */
    private static PhoneContact contact(String name, String... numbers) {
        return new PhoneContact(name, new ArrayList<>(Arrays.asList(numbers)));
    }

    /**
     * Only works for positions bound to a view holder; findViewHolderForAdapterPosition returns
     * null for any other position, so this would throw.
     */
    private static TextView row(RecyclerView rv, int position) {
        return (TextView) rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsAllNumbersCheckedAndSendsOnlyTheCheckedOnes() {
        ArrayList<PhoneContact> contacts = new ArrayList<>(Arrays.asList(
                contact("Alice", "111", "112"), contact("Bob", "221", "222", "223")));
        Intent intent = new Intent().putParcelableArrayListExtra("contactList", contacts);
        SelectContactNumbersActivity activity = Robolectric.buildActivity(SelectContactNumbersActivity.class, intent).setup().get();

        RecyclerView rv = activity.findViewById(R.id.rv_numbers_for_contact_selector);
        // Seven rows for two contacts with five numbers: the names sit at positions 0 and 3, and
        // each contact's numbers follow its name.
        String[] rows = {"Alice", "111", "112", "Bob", "221", "222", "223"};
        assertEquals(rows.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], row(rv, i).getText().toString());
            // Rows 0 and 3 are name headers, not checkable rows, so only the five number rows are
            // expected to be checked.
            if (i != 0 && i != 3) {
                assertTrue(((CheckedTextView) row(rv, i)).isChecked());
            }
        }

        // Each click toggles a row off: row 2 is "112", row 4 is "221" and row 6 is "223". That
        // leaves "111" for Alice and "222" for Bob.
        row(rv, 2).performClick();
        row(rv, 4).performClick();
        row(rv, 6).performClick();
        activity.findViewById(R.id.fab_send_contact_select).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // A send with a selection finishes the activity with RESULT_OK and the filtered contacts.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<PhoneContact> sent = shadow.getResultIntent().getParcelableArrayListExtra("contactList");
        // Each contact keeps only its still-checked numbers, and the contacts stay in their input
        // order.
        assertEquals(2, sent.size());
        assertEquals("Alice", sent.get(0).getName());
        assertEquals(Arrays.asList("111"), sent.get(0).getNumbers());
        assertEquals("Bob", sent.get(1).getName());
        assertEquals(Arrays.asList("222"), sent.get(1).getNumbers());
    }

    @Test
    public void withoutContactsStaysEmptyAndReturnsNothing() {
        SelectContactNumbersActivity activity = Robolectric.buildActivity(SelectContactNumbersActivity.class).setup().get();

        RecyclerView rv = activity.findViewById(R.id.rv_numbers_for_contact_selector);
        // No adapter is set when the launch intent carries no contact list.
        assertNull(rv.getAdapter());
        activity.findViewById(R.id.fab_send_contact_select).performClick();

        // The send click is ignored here: the activity stays open, keeps the default canceled
        // result and sets no result intent.
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void selectedContactsKeepOnlyCheckedNumbersAndDropContactsWithNone() {
        PhoneContact alice = contact("Alice", "111", "112", "113");
        // Contacts built here have no numbers checked, so only the explicit checks count. Alice
        // keeps indices 0 and 2 ("111", "113"), Bob has nothing checked and is dropped, and Carol
        // keeps her only number.
        alice.checkChild(0);
        alice.checkChild(2);
        PhoneContact bob = contact("Bob", "221");
        PhoneContact carol = contact("Carol", "331");
        carol.checkChild(0);

        ArrayList<PhoneContact> selected = ContactUtils.getSelectedContacts(Arrays.asList(alice, bob, carol));

        assertEquals(2, selected.size());
        assertEquals("Alice", selected.get(0).getName());
        assertEquals(Arrays.asList("111", "113"), selected.get(0).getNumbers());
        assertEquals("Carol", selected.get(1).getName());
        assertEquals(Arrays.asList("331"), selected.get(1).getNumbers());
    }
}
