/*
 * A Realm row for a place: a name, an address, and latitude and longitude in degrees, which
 * toLatLng turns into a Maps LatLng for display.
 */
package com.devlomi.fireapp.model.realms;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmObject;

// The place a location message carries.
public class RealmLocation extends RealmObject {
    private String name;
    private String address;
    private double lat;
    private double lng;

    public RealmLocation() {
    }

    public RealmLocation(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public LatLng toLatLng() {
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so out-of-range
        // stored values come back changed; for example, lng 190 becomes -170.
        return new LatLng(lat, lng);
    }
}
