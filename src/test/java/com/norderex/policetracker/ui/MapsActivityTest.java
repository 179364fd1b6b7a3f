/*
 * Checks the map screen. It covers which records each map marks and which record a tapped marker
 * opens, and redrawing when geocoding finishes while the map is open. It also covers the shootings
 * year selector, place search with its suggestions, and the my-location permission flow. The
 * static helpers here, also used by DetailMapsTest, read the map through its SupportMapFragment.
 * map takes the GoogleMap that getMapAsync hands back, markers joins the texts of the rows in the
 * fragment's view, and assertCamera compares the camera's target and zoom. start builds
 * MainActivity and drains, so each test begins with fetching and geocoding settled.
 */
package com.norderex.policetracker.ui;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.norderex.policetracker.ui.ListActivityTest.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.LocalServers;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.RmsEvent;
import com.norderex.policetracker.incident.ShootingIncident;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * The default centre. The tests expect the camera here at zoom 10 for a record with no
     * location and for a denied or unknown device location.
     */
    static final double DALLAS_LAT = 32.7766642, DALLAS_LNG = -96.79698789999999;

    /** MainActivity once its fetches, divisions and all geocoding are done. */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListActivityTest.drain();
        return main;
    }

    static MapsActivity open(Activity from, int button) {
        from.findViewById(button).performClick();
        return started(from, MapsActivity.class);
    }

    static GoogleMap map(FragmentActivity screen) {
        // A one-element array lets the lambda store the map. The value is read right after
        // getMapAsync, so the helper returns null if the callback has not run by then.
        GoogleMap[] map = {null};
        mapFragment(screen).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    static SupportMapFragment mapFragment(FragmentActivity screen) {
        // The fragment is found by the R.id.map container id; the cast fails if some other
        // fragment sits there.
        return (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** The stand-in shows each marker as a text row in the map's view. */
    static ViewGroup markerViews(FragmentActivity screen) {
        return (ViewGroup) mapFragment(screen).getView();
    }

    /** The texts in the view's rows, joined by "|". */
    static String texts(ViewGroup view) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // A row is either a TextView or a group whose first child is the TextView; any other
            // shape fails the cast.
            texts.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0)))
                    .getText().toString());
        }
        // A group with no children joins to "", which is how the tests check that no marker is
        // drawn.
        return String.join("|", texts);
    }

    static String markers(FragmentActivity screen) {
        return texts(markerViews(screen));
    }

    static void assertCamera(GoogleMap map, double lat, double lng, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        // The coordinates match within 1e-9 degrees, while the zoom uses delta 0, so it must be
        // exact.
        assertEquals(lat, camera.target.latitude, 1e-9);
        assertEquals(lng, camera.target.longitude, 1e-9);
        assertEquals(zoom, camera.zoom, 0);
    }

    /** Checks the map's title and markers, taps marker {@code tap}: the record its screen gets. */
    static Object tap(MapsActivity map, String title, String markers, int tap,
                      Class<?> screen, String key) {
        assertEquals(title, map.getSupportActionBar().getTitle());
        assertEquals(markers, markers(map));
        // The marker's row view is clicked like a list row, so the list helper checks the started
        // screen and returns its extra.
        return ListActivityTest.tap(map, markerViews(map).getChildAt(tap), screen, key);
    }

    static RecyclerView laidOut(RecyclerView view) {
        // The width is exactly 1080 and the height at most 1920 pixels, and layout uses the
        // measured height. This gives enough child views for the indexes the tests read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    static TextView selectorText(RecyclerView selector, int index) {
        // index is the position among the laid-out child views, which matches the adapter position
        // only while the list is unscrolled.
        return selector.getChildAt(index).findViewById(R.id.map_selector_text);
    }

    static RmsEvent rms(String offense, String address) throws Exception {
        // Every record built here gets date1 2026-12-15T21:30:00; only the offense and address
        // vary.
        return new RmsEvent(new JSONObject().put("offincident", offense)
                .put("incident_address", address).put("date1", "2026-12-15T21:30:00"), null);
    }

    @Test
    public void eachMapMarksItsLocatedRecordsAndAMarkerOpensThatRecord() throws Exception {
        DataManager data = DataManager.getInstance();
        // No screen fetches RMS records; held ones are geocoded with the rest.
        data.rmsReports.add(rms("THEFT", "1 NOWHERE LN"));
        data.rmsReports.add(rms("BURGLARY OF HABITATION", "4500 W DAVIS ST"));
        MainActivity main = start();

        // All seven active calls are marked in list order, so marker 2 must open
        // activeCalls.get(2).
        assertSame(data.activeCalls.get(2), tap(open(main, R.id.main_button_active_map),
                "Active calls", "11V - Burglary Motor Vehicle|40 - Other|6X - Major Disturbance "
                        + "(Violence)|46 - Major Accident|7X - Minor Accident|46 - Major Accident|"
                        + "09V - Unauthorized Use of Motor Vehicle",
                2, IncidentActivity.class, "incident"));
        // Marker 1 of the three traffic calls must open trafficCalls.get(1).
        assertSame(data.trafficCalls.get(1), tap(open(main, R.id.main_button_traffic_map),
                "Current traffic", "46 - Major Accident|7X - Minor Accident|46 - Major Accident",
                1, IncidentActivity.class, "incident"));
        // All six arrests are marked in order, so marker 5 opens the sixth arrest.
        assertSame(data.arrests.get(5), tap(open(main, R.id.main_button_arrest_map),
                "Today's arrests", "HOLLOWAY, DARNELL J|MARTINEZ, ELENA R|PRICE, TRAVIS L|"
                        + "NGUYEN, KEVIN T|WASHINGTON, ANDRE M|GARCIA, LUIS A",
                5, ArrestActivity.class, "incident"));
        // Charges take their arrest's location; the last two have no arrest and are skipped.
        assertSame(data.charges.get(4), tap(open(main, R.id.main_button_incidents_map),
                "Today's charges", "POSS MARIJUANA <2OZ|ASSAULT CAUSES BODILY INJ FAMILY VIOLENCE|"
                        + "EVADING ARREST DETENTION|THEFT PROP >=$100<$750|DRIVING WHILE INTOXICATED",
                4, ChargeActivity.class, "incident"));

        shadowOf(main).clickMenuItem(R.id.action_contact);
        ContactActivity contact = started(main, ContactActivity.class);
        // Divisions are marked in list order, so marker 6 opens the seventh division.
        assertSame(data.divisions.get(6), tap(open(contact, R.id.contact_map_button),
                "Police divisions", "Central|Northeast|Southeast|Southwest|Northwest|North Central|"
                        + "South Central", 6, DivisionActivity.class, "division"));

        // No screen opens the records map; it gets the extra the map buttons give.
        Intent intent = new Intent(main, MapsActivity.class).putExtra("type", Utils.EventKind.RMS_EVENT);
        // The map is built from an intent carrying the RMS type extra.
        MapsActivity rmsMap = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Only the second held record has a place, so marker 0 maps to rmsReports.get(1).
        assertSame(data.rmsReports.get(1), tap(rmsMap, "Today's records", "BURGLARY OF HABITATION",
                0, RmsActivity.class, "incident"));
    }

    @Test
    public void geocodingThatEndsWhileTheMapIsOpenDrawsTheRecordsFoundSince() throws Exception {
        // The full gazetteer is saved so it can be restored partway through the test.
        String places = Files.readString(servers.data.resolve("gazetteer.json"));
        servers.write("gazetteer", null); // no place known: nothing located on the first pass
        MainActivity main = start();
        MapsActivity map = open(main, R.id.main_button_arrest_map);
        // With no place known, the arrests map opens with no marker rows.
        assertEquals("", markers(map));

        // Geocoding again while the map is open: each answer redraws, every record once, the
        // arrest geocoded last too.
        servers.write("gazetteer", places);
        // The refresh action geocodes again against the restored gazetteer, and the queue wait
        // lets it finish before the markers are read.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        LocalServers.waitForQueue();
        // Each of the six arrests appears once, so repeated redraws must replace the markers
        // rather than add to them.
        assertEquals("HOLLOWAY, DARNELL J|MARTINEZ, ELENA R|PRICE, TRAVIS L|NGUYEN, KEVIN T|"
                + "WASHINGTON, ANDRE M|GARCIA, LUIS A", markers(map));
    }

    @Test
    public void shootingsYearSelectorFiltersTheMarkers() throws Exception {
        MainActivity main = start();
        DataManager data = DataManager.getInstance();
        // A shooting with no date is in no year (nor marked: it has no place).
        data.shootings.add(new ShootingIncident(new JSONObject("{\"case\": \"4-2026\"}"), null));
        MapsActivity map = open(main, R.id.main_button_shootings_map);
        RecyclerView selector = map.findViewById(R.id.map_selector);
        // The selector is visible on the shootings map.
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Years in first-seen order (the dates come newest first); the first year is chosen.
        assertEquals("ALL|2026|2025|2024", texts(laidOut(selector)));
        // Child 1, the year 2026, starts selected, and only that year's shootings are marked.
        assertTrue(selector.getChildAt(1).isSelected());
        assertEquals("Unknown|Thompson, Ray W/M", markers(map));

        // Choosing 2025 rebinds the rows, so the selector is laid out again before selection and
        // typefaces are read.
        selector.getChildAt(2).performClick();
        laidOut(selector);
        assertTrue(selector.getChildAt(2).isSelected());
        assertFalse(selector.getChildAt(1).isSelected());
        // The chosen year's text is bold and the year left behind goes back to normal.
        assertEquals(Typeface.BOLD, selectorText(selector, 2).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, selectorText(selector, 1).getTypeface().getStyle());
        // The year's second marker opens that shooting, the fourth of all.
        assertSame(data.shootings.get(3), tap(map, "Officer involved shootings",
                "Davis, Marcus B/M; Hill, Jerome B/M|Rivera, Marco H/M", 1,
                ShootingActivity.class, "incident"));

        // ALL brings back every located shooting, in list order across the years.
        selector.getChildAt(0).performClick();
        assertEquals("Unknown|Thompson, Ray W/M|Davis, Marcus B/M; Hill, Jerome B/M|"
                + "Rivera, Marco H/M|Lopez, Adrian H/M|Johnson, Derrick B/M", markers(map));
    }

    @Test
    public void searchSuggestsDallasPlacesAndTheChosenOneCentresTheMap() throws Exception {
        MainActivity main = start();
        // One match in Dallas and one in Fort Worth, outside the bounds the search gives.
        servers.write("gazetteer", "[{\"address\": \"1500 Main St, Dallas, Texas\", \"formatted_address\": "
                + "\"1500 Main St, Dallas, TX 75201, USA\", \"place_id\": \"dallas-main\", "
                + "\"lat\": 32.7805, \"lng\": -96.8003}, {\"address\": \"1500 Main St, Fort Worth, "
                + "Texas\", \"formatted_address\": \"1500 Main St, Fort Worth, TX 76102, USA\", "
                + "\"place_id\": \"fort-worth-main\", \"lat\": 32.7499, \"lng\": -97.3301}]");
        MapsActivity map = open(main, R.id.main_button_active_map);
        EditText input = map.findViewById(R.id.map_text_input);
        RecyclerView suggestions = map.findViewById(R.id.map_recycler);
        long now = SystemClock.uptimeMillis();
        // A touch down on the input comes before typing. The same touch later shows the hidden
        // suggestion list again.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        input.setText("1500 Main St");
        // Suggestions arrive asynchronously, so the test waits until the adapter has at least one
        // item.
        LocalServers.waitUntil(() -> suggestions.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Exactly one row is listed, so the Fort Worth match is not among the suggestions.
        assertEquals("1500 Main St", texts(laidOut(suggestions)));

        suggestions.getChildAt(0).performClick();
        // Idling lets the chosen place's handling finish before the input, the list and the camera
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1500 Main St, Dallas, TX 75201, USA", input.getText().toString());
        assertEquals(View.GONE, suggestions.getVisibility());
        // The camera centres on the Dallas place's coordinates, 32.7805 and -96.8003, at zoom 13.
        assertCamera(map(map), 32.7805, -96.8003, 13);

        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // A click on the map's view hides the suggestions again.
        markerViews(map).performClick();
        assertEquals(View.GONE, suggestions.getVisibility());
    }

    @Test
    public void myLocationAsksForThePermissionThenCentresOnTheDevice() throws Exception {
        MainActivity main = start();
        Application app = RuntimeEnvironment.getApplication();
        String[] fine = {ACCESS_FINE_LOCATION};
        // The device's last known GPS fix, 32.85 and -96.75, differs from the Dallas default so
        // that a move can be seen.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.85);
        here.setLongitude(-96.75);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MapsActivity map = open(main, R.id.main_button_active_map);
        // Opening the map without the permission asks at once, with request code 411.
        assertEquals(411, shadowOf(map).getLastRequestedPermission().requestCode);
        assertArrayEquals(fine, shadowOf(map).getLastRequestedPermission().requestedPermissions);
        GoogleMap googleMap = map(map);
        assertCamera(googleMap, DALLAS_LAT, DALLAS_LNG, 10);
        // While the request is pending the camera stays on the default at zoom 10, with the
        // my-location layer off.
        assertFalse(googleMap.isMyLocationEnabled());
        // Denied: only logged, the map stays as it was.
        map.onRequestPermissionsResult(411, fine, new int[]{PackageManager.PERMISSION_DENIED});
        // Idled so that any work the result queues has run before the camera is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertCamera(googleMap, DALLAS_LAT, DALLAS_LNG, 10);

        // The permission is granted in the application before the grant result is delivered.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(411, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The camera moves to the device fix at zoom 12, against 10 for the default view.
        assertCamera(googleMap, 32.85, -96.75, 12);

        // Held when the map opens: my location is shown and nothing is asked.
        MapsActivity held = open(main, R.id.main_button_active_map);
        // With the permission held when the map opens, the my-location layer is on and no request
        // is recorded.
        assertTrue(map(held).isMyLocationEnabled());
        assertNull(shadowOf(held).getLastRequestedPermission());

        // After an earlier refusal the rationale comes first; its OK asks.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        // Forcing the rationale on means the screen must show its dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        MapsActivity explained = open(main, R.id.main_button_active_map);
        // Nothing has been asked yet, because the rationale dialog comes first.
        assertNull(shadowOf(explained).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_location_info),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request made from the dialog's OK uses the same code, 411.
        assertEquals(411, shadowOf(explained).getLastRequestedPermission().requestCode);
        assertArrayEquals(fine, shadowOf(explained).getLastRequestedPermission().requestedPermissions);

        // Granted, but the device knows no location: the default view stays.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        explained.onRequestPermissionsResult(411, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // With no fix, the camera keeps the Dallas default at zoom 10.
        assertCamera(map(explained), DALLAS_LAT, DALLAS_LNG, 10);
        // The my-location button is expected to stay disabled here.
        assertFalse(map(explained).getUiSettings().isMyLocationButtonEnabled());
    }
}
