/*
 * Runs the places picker against a local venue server started once for the class, whose base URL
 * reaches the app through a system property. Each test grants fine location and toggles the GPS
 * provider on the shadow location manager. With GPS off, the screen shows the disabled message and
 * an empty list. With a simulated fix, it lists venues nearest first, and tapping one finishes
 * with that Place as the result.
 */
package com.devlomi.fireapp.activities.placespicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.foursquare.VenuesServer;
import com.google.android.gms.maps.model.LatLng;
import com.paki.fireapp.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlacesPickerActivityTest {
    /**
     * Static so the one server serves all tests; it starts before the first test and stops after
     * the last.
     */
    private static VenuesServer server;
    private ShadowLocationManager locationManager;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server answers with the default venue data file.
        server = VenuesServer.start(new File(VenuesServer.DEFAULT_VENUES));
        // Set before any activity starts, so every picker sends its searches to this server.
        System.setProperty("fireapp.foursquare.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine location up front so the activity can use location without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void gpsOff_screenSaysSo() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity activity = Robolectric.buildActivity(PlacesPickerActivity.class).setup().get();
        // Runs work posted during startup before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = activity.findViewById(R.id.tv_gps_disabled);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.gps_disabled), message.getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_places)).getAdapter().getItemCount());
    }

    @Test
    public void currentLocation_listsNearestVenues_tapReturnsPlace() throws Exception {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = Robolectric.buildActivity(PlacesPickerActivity.class).setup().get();
        // The fix is stamped with current wall-clock and elapsed-realtime values, so it carries
        // up-to-date times when delivered.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3753);
        here.setLongitude(4.8841);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(here);

        // the picked point is debounced for 2 s on a real clock, then searched over HTTP
        RecyclerView list = activity.findViewById(R.id.rv_places);
        // Polls for up to 20 seconds, sleeping in real time and idling the main looper each round
        // so the search result posted back to the main thread gets applied.
        long deadline = System.currentTimeMillis() + 20_000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tv_gps_disabled).getVisibility());
        // The search near this point yields eight venues.
        assertEquals(8, list.getAdapter().getItemCount());
        // Measures and lays out the list at 1080x1920 so its first rows exist as child views for
        // getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The rows nearest the simulated point come first, in this order.
        String[] nearest = {"Canal Corner Coffee", "Jordaan Bakery", "Dam Square Books"};
        for (int i = 0; i < nearest.length; i++) {
            assertEquals(nearest[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_place_name)).getText().toString());
        }
        assertEquals("Prinsengracht 120", ((TextView) list.getChildAt(0).findViewById(R.id.tv_place_address)).getText().toString());

        list.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Place picked = shadowOf(activity).getResultIntent().getParcelableExtra(PlacesPickerActivity.EXTRA_PLACE);
        // The expected icon URL comes from the server base, with the venues path replaced by the
        // category icon path.
        assertEquals(new Place("Canal Corner Coffee", "Prinsengracht 120",
                server.getBaseUrl().replace("/v2/venues/", "/img/categories_v2/food/cafe_bg_64.png"),
                new LatLng(52.3752, 4.8840)), picked);
    }
}
