// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions): where a
// marker goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
