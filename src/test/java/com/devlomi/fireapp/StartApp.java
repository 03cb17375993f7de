/*
 * Opens MainActivity under Robolectric with two chats seeded in Realm and prints the screen as
 * text. It prints the toolbar title, each tab with the selected one marked, and, for every
 * RecyclerView in the window, the visible texts of each row. printLists walks the view tree
 * looking for lists, and collect walks each row gathering TextView text.
 */
package com.devlomi.fireapp;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.RealmHelper;
import com.paki.fireapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: launches the launcher activity under Robolectric, signed in through the
 * sign-in stand-in with two seeded chats, and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.setProperty("fireapp.uid", "me");
        System.setProperty("fireapp.phone", "+15550000001");
        seedChat("u1", "Alice", "+15550000002");
        seedChat("u2", "Bob", "+15550000003");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets posted loads fill the lists before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println("toolbar: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        printLists(activity.getWindow().getDecorView());
    }

    /**
     * Each chat uses the user's uid as its chat id and the current time as its last message time.
     */
    private static void seedChat(String uid, String name, String phone) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setPhone(phone);
        Chat chat = new Chat();
        chat.setChatId(uid);
        chat.setUser(user);
        chat.setLastMessageTimestamp(System.currentTimeMillis());
        RealmHelper.getInstance().save(chat);
    }

    private static void printLists(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // getGlobalVisibleRect returns false for a list that is not on screen, such as one on
            // another pager page, and that list is labelled next.
            System.out.println("list on the " + (list.getGlobalVisibleRect(new android.graphics.Rect()) ? "shown" : "next") + " page:");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                // Each row's texts are gathered into one line, and trim drops the trailing spaces.
                collect(list.getChildAt(i), row);
                System.out.println("  " + row.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Only visible TextViews are printed, each followed by two spaces. A GONE or INVISIBLE
     * TextView is skipped, but ViewGroups are entered whatever their own visibility, so a visible
     * TextView inside a hidden parent still prints.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
