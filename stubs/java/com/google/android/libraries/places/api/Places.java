// Stand-in for the Places SDK's Places entry point, which comes with the Places SDK (not available
// here); its clients look places up with the web geocoding service (see GeocodingPlacesClient).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static volatile String apiKey;

    private Places() {}

    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("API key must not be null or empty");
        Places.apiKey = apiKey;
    }

    /** Like the SDK, throws IllegalStateException until initialize has been called. */
    public static PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new GeocodingPlacesClient(apiKey);
    }
}
