/*
 * Writes each Place to a Parcel, reads it back through CREATOR and compares with equals. The cases
 * cover a full place and a place with an empty address and a null icon.
 */
package com.devlomi.fireapp.activities.placespicker;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    @Test
    public void parcelRoundTrip_withAndWithoutIcon() {
        Place[] places = {
                new Place("Dam Square Books", "Dam 7", "http://127.0.0.1/img/shops/bookstore_bg_64.png", new LatLng(52.3731, 4.8926)),
                new Place("Tejo Riverside Market", "", null, new LatLng(38.7071, -9.1458))};
        for (Place place : places) {
            Parcel parcel = Parcel.obtain();
            place.writeToParcel(parcel, 0);
            // Rewinds to the start before reading; otherwise reading would begin after the written
            // data.
            parcel.setDataPosition(0);
            assertEquals(place, Place.CREATOR.createFromParcel(parcel));
            // Returns the parcel to the pool once the comparison is done.
            parcel.recycle();
        }
    }
}
