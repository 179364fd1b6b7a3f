// Stand-in for the Google Maps SDK's MarkerOptions, which comes with the device's Play services;
// collects a marker's position and title for GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }
}
