// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker that
// GoogleMap.addMarker placed.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }
}
