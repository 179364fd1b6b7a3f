// Stand-in for the Google Maps SDK's Marker, which needs the device's Play services; a marker the
// stand-in GoogleMap added, with its title and the app's tag.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private Object tag;

    /** Made by GoogleMap.addMarker; public only because GoogleMap lives in another package. */
    public Marker(MarkerOptions options) {
        title = options.title;
    }

    public String getTitle() { return title; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }
}
