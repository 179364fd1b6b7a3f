package device;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoding service under Robolectric, where SDK 35's
 * Geocoder.getFromLocationName(String, int) is not shadowed: it blocks, then throws. This answers at
 * once with the addresses given to this Geocoder, by default none (a device whose geocoder finds
 * nothing), so the app goes on to the web geocoding service. Given null, it answers null, as a
 * device with no geocoding backend may.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {
    private List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return addresses == null ? null
                : new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    public void setFromLocationName(List<Address> addresses) {
        this.addresses = addresses;
    }
}
