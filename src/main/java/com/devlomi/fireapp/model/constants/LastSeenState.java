/*
 * Two int codes telling whether a user is online or shows a last-seen time.
 */
package com.devlomi.fireapp.model.constants;

public class LastSeenState {
    public static final int ONLINE = 1;
    public static final int LAST_SEEN = 2;
}
