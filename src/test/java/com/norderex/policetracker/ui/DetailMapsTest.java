/*
 * Checks that the map on each detail screen marks a record that has a location and centres on it,
 * and that for a record with no location it shows no marker and stays on the Dallas centre. The
 * test first edits the local gazetteer so that some addresses cannot be located, and places two
 * RMS records in DataManager. It then runs the shared details helper once for each list: active
 * calls, arrests, charges, shootings, RMS records and police divisions. The helper takes the
 * record from the intent that the tap started and builds the detail screen from that same intent.
 * It then compares the screen's markers and camera with that record.
 */
package com.norderex.policetracker.ui;

import static com.norderex.policetracker.ui.ListActivityTest.openList;
import static com.norderex.policetracker.ui.ListActivityTest.rows;
import static com.norderex.policetracker.ui.ListActivityTest.started;
import static com.norderex.policetracker.ui.MapsActivityTest.DALLAS_LAT;
import static com.norderex.policetracker.ui.MapsActivityTest.DALLAS_LNG;
import static com.norderex.policetracker.ui.MapsActivityTest.assertCamera;
import static com.norderex.policetracker.ui.MapsActivityTest.map;
import static com.norderex.policetracker.ui.MapsActivityTest.markers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.LocalServers;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.GeoPoint;
import com.norderex.policetracker.incident.Incident;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailMapsTest {
    /**
     * Each test gets its own server rule; the gazetteer is rewritten through it before
     * MainActivity starts geocoding.
     */
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Taps the list's rows {@code located} and {@code unlocated}; the detail screen's map marks the
     * first record (titled {@code title}) and centres on it, and stays on Dallas for the second.
     */
    static void details(Activity list, Class<? extends FragmentActivity> screen, String key,
                        float zoom, int located, String title, int unlocated) {
        // Both rows are tapped on the same list. getNextStartedActivity consumes intents in tap
        // order, so each loop pass reads the intent started by its own tap.
        RecyclerView rows = rows(list);
        for (int row : new int[]{located, unlocated}) {
            rows.findViewHolderForAdapterPosition(row).itemView.performClick();
            Intent intent = shadowOf(list).getNextStartedActivity();
            // The record is read from the extra named by key, so the expected camera is the
            // record's own coordinates rather than a fixed point.
            GeoPoint location = ((Incident) intent.getSerializableExtra(key)).location;
            // The screen is built with the intent the tap produced, so it receives the same record
            // the list passed.
            FragmentActivity detail = Robolectric.buildActivity(screen, intent).setup().get();
            if (row == located) {
                assertEquals(title, markers(detail));
                // The zoom differs by screen: the calls below pass 10 for calls, shootings, RMS
                // records and divisions, and 15 for arrests and charges.
                assertCamera(map(detail), location.getLatitude(), location.getLongitude(), zoom);
            } else {
                // The unlocated row must really have a null location; otherwise the Dallas check
                // below would pass for the wrong reason.
                assertNull(location);
                // markers joins the marker rows' texts, so an empty string means the map view
                // holds no marker at all.
                assertEquals("", markers(detail));
                assertCamera(map(detail), DALLAS_LAT, DALLAS_LNG, zoom);
            }
        }
    }

    @Test
    public void eachDetailMapMarksItsRecordOrShowsDallas() throws Exception {
        // The geocoder knows no Akard St, Ross Ave, Stemmons Fwy or Hall St: one record of each
        // kind stays without a location.
        String places = Files.readString(servers.data.resolve("gazetteer.json"));
        // The (?m) flag makes ^ match at the start of every line, so each line that names one of
        // these places is dropped along with its newline. ROSS matches in upper case only.
        servers.write("gazetteer", places.replaceAll("(?m)^.*(Akard|ROSS|Stemmons|Hall St).*\n", ""));
        DataManager data = DataManager.getInstance();
        // This address stays in the gazetteer, so the first held record keeps a location and is
        // row 0 of the RMS list.
        data.rmsReports.add(MapsActivityTest.rms("BURGLARY OF HABITATION", "4500 W DAVIS ST"));
        // Akard St was removed above, so this second record stays unlocated and becomes the RMS
        // list's row 1.
        data.rmsReports.add(MapsActivityTest.rms("THEFT", "2100 N Akard St"));
        // start waits for fetching and geocoding, so every location is settled before any list
        // opens.
        MainActivity main = MapsActivityTest.start();

        // Each call passes a located row, the marker title expected for it, and an unlocated row.
        // For example, the active calls use row 0 as located and row 3 as the row the edited
        // gazetteer leaves without a place.
        details(openList(main, R.id.main_button_active_list), IncidentActivity.class,
                "incident", 10, 0, "11V - Burglary Motor Vehicle", 3);
        details(openList(main, R.id.main_button_arrest_list), ArrestActivity.class,
                "incident", 15, 1, "MARTINEZ, ELENA R", 0);
        details(openList(main, R.id.main_button_incidents_list), ChargeActivity.class,
                "incident", 15, 0, "POSS MARIJUANA <2OZ", 1);
        details(openList(main, R.id.main_button_shootings_list), ShootingActivity.class,
                "incident", 10, 1, "Thompson, Ray W/M", 0);
        // No screen opens the records list; it gets the extra the other lists get.
        Intent records = new Intent(main, ListActivity.class).putExtra("type", Utils.EventKind.RMS_EVENT);
        // The records list is built directly from the prepared intent, and its row 0 is the Davis
        // St burglary added above.
        details(Robolectric.buildActivity(ListActivity.class, records).setup().get(),
                RmsActivity.class, "incident", 10, 0, "BURGLARY OF HABITATION", 1);

        // Divisions are reached through the contact menu and then the contact screen's list
        // button. Their extra key is division rather than incident.
        shadowOf(main).clickMenuItem(R.id.action_contact);
        ContactActivity contact = started(main, ContactActivity.class);
        details(openList(contact, R.id.contact_list_button), DivisionActivity.class,
                "division", 10, 1, "Northeast", 0);
    }
}
