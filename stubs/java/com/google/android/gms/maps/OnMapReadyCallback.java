// Stand-in for the Google Maps SDK's OnMapReadyCallback, which comes with the device's Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
