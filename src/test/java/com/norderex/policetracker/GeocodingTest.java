package com.norderex.policetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.incident.Division;
import com.norderex.policetracker.incident.GeoPoint;
import com.norderex.policetracker.ui.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import device.ShadowGeocoder;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** Geocoding (91108: GeocodeTask, Utils.geoLocate) and the divisions MainActivity loads. */
@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Coordinates must match to within 1e-9 degrees.
     */
    static void assertPoint(double lat, double lng, GeoPoint point) {
        assertEquals(lat, point.getLatitude(), 1e-9);
        assertEquals(lng, point.getLongitude(), 1e-9);
    }

    @Test
    public void webGeocoderPlacesEachItemAndDivisionAtItsOwnAddress() throws IOException {
        // Two calls at known addresses and one the geocoder does not know.
        servers.write("9fxf-t2tr", "[{\"block\": \"2100\", \"location\": \"N Akard St\"},"
                + " {\"block\": \"\", \"location\": \"SB S Buckner Blvd / Elam Rd\"},"
                + " {\"block\": \"100\", \"location\": \"Nowhere Ln\"}]");
        // The activity itself is not needed; building it starts the fetches and the geocoding.
        Robolectric.buildActivity(MainActivity.class).setup();
        DataManager data = DataManager.getInstance();
        // Divisions load outside the queue, so both waits are needed before locations are read.
        LocalServers.waitUntil(() -> data.divisions.size() == 7);
        LocalServers.waitForQueue();

        assertPoint(32.7907, -96.8019, data.activeCalls.get(0).location);
        // The second call has an empty block and a cross-street location, yet still gets a point;
        // the unknown third gets none.
        assertPoint(32.7166, -96.6829, data.activeCalls.get(1).location);
        assertNull(data.activeCalls.get(2).location);
        // Arrest 240951-2026-B's point goes to charge 240951-2026-b; a charge with no arrest has none.
        ArrestRecord arrest = data.arrests.get(2);
        // The match ignores case: the arrest number ends in -B and the charge's in -b. assertSame
        // shows the two share one GeoPoint object.
        assertPoint(32.8831, -96.6951, arrest.location);
        assertEquals("240951-2026-b", data.charges.get(3).incidentNumber);
        assertSame(arrest.location, data.charges.get(3).location);
        assertEquals("241090-2026", data.charges.get(5).incidentNumber);
        assertNull(data.charges.get(5).location);

        // Divisions: read from the asset, placed by the web geocoder.
        Division central = data.divisions.get(0);
        assertEquals("Central", central.name);
        assertEquals("214-671-3001", central.phone);
        assertPoint(32.7788, -96.7799, central.location);
        assertEquals("South Central", data.divisions.get(6).name);
        assertPoint(32.6621, -96.7931, data.divisions.get(6).location);
    }

    @Test
    public void deviceGeocoderAnswerIsUsedAsIsAndNoAnswerAsksTheWeb() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        Geocoder geocoder = new Geocoder(context, Locale.US);
        Address address = new Address(Locale.US);
        address.setLatitude(32.5);
        address.setLongitude(-96.5);
        ((ShadowGeocoder) Shadow.extract(geocoder)).setFromLocationName(List.of(address));
        // The device geocoder now answers every name with this one address.
        DataManager data = DataManager.getInstance();
        // Charges are added straight to the singleton; only a-1 matches the arrest's A-1 when case
        // is ignored.
        data.charges.add(new ChargeRecord(new JSONObject("{\"incidentnum\": \"a-1\"}"), context));
        data.charges.add(new ChargeRecord(new JSONObject("{\"incidentnum\": \"b-2\"}"), context));
        ArrestRecord arrest = new ArrestRecord(
                new JSONObject("{\"incidentnum\": \"A-1\", \"arladdress\": \"1 Nowhere Ln\"}"), context);

        // With a device answer, the point is taken as is and shared with the matching charge,
        // while b-2 stays without one.
        arrest.geocode(geocoder, context);
        assertPoint(32.5, -96.5, arrest.location);
        assertSame(arrest.location, data.charges.get(0).location);
        assertNull(data.charges.get(1).location);
        // The web geocoder was not asked.
        assertTrue(data.geoListeners.isEmpty());

        // A device geocoder that answers null instead of a list: the web geocoder is asked.
        ((ShadowGeocoder) Shadow.extract(geocoder)).setFromLocationName(null);
        ArrestRecord other = new ArrestRecord(
                new JSONObject("{\"incidentnum\": \"C-3\", \"arladdress\": \"2100 N Akard St\"}"), context);
        other.geocode(geocoder, context);
        LocalServers.waitForQueue();
        assertPoint(32.7907, -96.8019, other.location);
    }
}
