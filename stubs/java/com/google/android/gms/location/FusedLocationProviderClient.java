// Stand-in for the fused location provider's FusedLocationProviderClient, which needs the device's
// Play services; answers from android.location.LocationManager's last known location instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) { this.context = context; }

    /** Needs the location permission (throws SecurityException without it, as LocationManager does). */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : manager == null ? new String[0] : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return Tasks.forResult(location);
            } catch (IllegalArgumentException unknownProvider) {
                // this device has no such provider: try the next
            }
        }
        return Tasks.forException(new IllegalStateException("No location known"));
    }
}
