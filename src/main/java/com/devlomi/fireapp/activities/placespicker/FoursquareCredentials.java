/*
 * Holds the place-search client id and secret, read once from string resources when the class
 * first loads, so MyApp's context must exist before any getter is called.
 */
package com.devlomi.fireapp.activities.placespicker;

import com.devlomi.fireapp.utils.MyApp;
import com.paki.fireapp.R;

public final class FoursquareCredentials {
    private static final String clientId = MyApp.getAppContext().getString(R.string.foursquare_client_id);
    private static final String clientSecret = MyApp.getAppContext().getString(R.string.foursquare_client_secret);

    public static final String getClientId() {
        return clientId;
    }

    public static final String getClientSecret() {
        return clientSecret;
    }
}
