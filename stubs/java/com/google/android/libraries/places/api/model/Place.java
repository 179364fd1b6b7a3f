// Stand-in for the Places SDK's Place, which comes with the Places SDK (not available here); only
// the location is kept.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field { LAT_LNG }

    private LatLng latLng;

    private Place() {}

    public LatLng getLatLng() { return latLng; }

    /** Used by the stand-in PlacesClient, which lives in another package. */
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Place place = new Place();

        private Builder() {}

        public Builder setLatLng(LatLng latLng) { place.latLng = latLng; return this; }

        public Place build() { return place; }
    }
}
