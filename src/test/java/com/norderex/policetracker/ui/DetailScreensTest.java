/*
 * Checks the text that each detail screen shows for a tapped list row, for active calls, arrests,
 * charges, shootings and RMS records. It also checks the dash shown for absent fields and the
 * shooting screen's report button. Tests go through a MainActivity built lazily in the main field:
 * they open a list with one of its buttons and tap a row, and tap builds whichever screen that
 * click started. RMS records are placed in DataManager and shown by a ListActivity built directly.
 * assertTexts pairs an array of view ids with expected strings by position, so the id arrays below
 * fix the order the expected values must follow.
 */
package com.norderex.policetracker.ui;

import static com.norderex.policetracker.ui.ListActivityTest.TODAY;
import static com.norderex.policetracker.ui.ListActivityTest.rows;
import static com.norderex.policetracker.ui.ListActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.LocalServers;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.RmsEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * These are the view ids in the order the incident expectations are written. Adding an id here
     * needs a matching string in every assertTexts call that uses this array.
     */
    static final int[] INCIDENT = {R.id.incident_nature_of_call, R.id.incident_location,
            R.id.incident_block, R.id.incident_date_time, R.id.incident_priority,
            R.id.incident_status, R.id.incident_incident_number, R.id.incident_unit_number,
            R.id.incident_division, R.id.incident_beat, R.id.incident_reporting_area};
    static final int[] ARREST = {R.id.arrest_name, R.id.arrest_address, R.id.arrest_age,
            R.id.arrest_sex, R.id.arrest_race, R.id.arrest_height, R.id.arrest_weight,
            R.id.arrest_hair, R.id.arrest_eyes, R.id.arrest_incident_number, R.id.arrest_date,
            R.id.arrest_time, R.id.arrest_drug_related_text, R.id.arrest_drug_type_text,
            R.id.arrest_charges_text, R.id.arrest_statute_text};
    /**
     * The charge screen reuses the arrest layout's ids. Its sixth view, arrest_drug_related_text,
     * is expected to hold the statute number, for example 481.121.
     */
    static final int[] CHARGE = {R.id.arrest_name, R.id.arrest_address,
            R.id.arrest_incident_number, R.id.arrest_date, R.id.arrest_time,
            R.id.arrest_drug_related_text};
    static final int[] SHOOTING = {R.id.shooting_name, R.id.shooting_location,
            R.id.shooting_case_number, R.id.shooting_date, R.id.shooting_weapon,
            R.id.shooting_status};
    static final int[] RMS = {R.id.rms_nature_of_call, R.id.rms_location, R.id.rms_signal,
            R.id.rms_date, R.id.rms_time, R.id.rms_incident_number, R.id.rms_officer, R.id.rms_mo,
            R.id.rms_family, R.id.rms_hate, R.id.rms_gang, R.id.rms_drug};

    /**
     * The loop walks the ids by index. expected needs at least as many values as ids, or an
     * ArrayIndexOutOfBoundsException ends the test; extra values are ignored.
     */
    static void assertTexts(Activity screen, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
        }
    }

    /** Taps row {@code index} of a list screen and builds the detail screen it starts. */
    static <T extends Activity> T tap(Activity list, int index, Class<T> screen) {
        // rows lays the list out first, because findViewHolderForAdapterPosition returns null for
        // a row that has no view. An index past the laid-out rows therefore fails with a
        // NullPointerException.
        rows(list).findViewHolderForAdapterPosition(index).itemView.performClick();
        return started(list, screen);
    }

    /**
     * This field is null until the first open and is then reused by every later open in the same
     * test, so all lists read the same loaded data.
     */
    MainActivity main;

    <T extends Activity> T open(int listButton, int index, Class<T> screen) {
        // MainActivity is built lazily so that a test can rewrite server datasets before it starts
        // fetching, as the missing-fields and report-button tests do.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LocalServers.waitForQueue();
        }
        return tap(ListActivityTest.openList(main, listButton), index, screen);
    }

    @After
    public void drain() {
        // The drain runs only when MainActivity was started; a test that uses only openRms never
        // builds it.
        if (main != null) {
            ListActivityTest.drain();
        }
    }

    static Activity openRms(String json) throws Exception {
        // The record is added before the list is built and is then tapped at row 0. The second
        // constructor argument is passed as null.
        DataManager.getInstance().rmsReports.add(new RmsEvent(new JSONObject(json), null));
        // ListActivity chooses its dataset from the type extra. No button in these tests opens the
        // RMS list, so the intent is made here.
        Intent intent = new Intent().putExtra("type", Utils.EventKind.RMS_EVENT);
        return tap(Robolectric.buildActivity(ListActivity.class, intent).setup().get(), 0,
                RmsActivity.class);
    }

    @Test
    public void detailScreensShowTheTappedRecord() {
        // Row 0 of the active calls is checked field by field across all eleven INCIDENT views;
        // block and location appear in separate views here.
        assertTexts(open(R.id.main_button_active_list, 0, IncidentActivity.class), INCIDENT,
                "11V - Burglary Motor Vehicle", "Belt Line Rd", "5400", "12:00 AM", "2",
                "Working", "26-2412203", "N612", "North Central", "614", "6023");
        // Charges 22.01 and 38.04 share the arrest's incident number.
        assertTexts(open(R.id.main_button_arrest_list, 0, ArrestActivity.class), ARREST,
                "HOLLOWAY, DARNELL J", "3100 ROSS AVE", "29", "Male", "Black", "5' 11\"", "175",
                "BLK", "BRO", "241187-2026", TODAY, "22:40", "No", "",
                "ASSAULT CAUSES BODILY INJ FAMILY VIOLENCE\nEVADING ARREST DETENTION\n",
                "22.01\n38.04\n");
        // The charge's incident number differs in case only.
        Activity arrest = open(R.id.main_button_arrest_list, 2, ArrestActivity.class);
        // Only the charge and statute views are read. Each matching charge adds one line ending in
        // \n, so one charge gives one line.
        assertTexts(arrest, new int[]{R.id.arrest_charges_text, R.id.arrest_statute_text},
                "THEFT PROP >=$100<$750\n", "31.03\n");
        assertTexts(open(R.id.main_button_incidents_list, 0, ChargeActivity.class), CHARGE,
                "POSS MARIJUANA <2OZ", "Highway, Street, Alley ETC", "241302-2026", TODAY,
                "2:10 AM", "481.121");
        // Row 1 is checked here, and its date appears in MM/dd/yyyy form, 03/17/2026.
        assertTexts(open(R.id.main_button_shootings_list, 1, ShootingActivity.class), SHOOTING,
                "Thompson, Ray W/M", "11500 Audelia Rd", "049203-2026", "03/17/2026", "Shotgun",
                "Deceased");
    }

    @Test
    public void rmsScreenShowsTheTappedRecord() throws Exception {
        // The date1 value 2026-12-15T00:00:00.000 is expected as 12/15/2026, while time1, 21:30,
        // is shown as given.
        assertTexts(openRms("{\"offincident\": \"BURGLARY OF HABITATION\", \"incident_address\":"
                        + " \"4500 W DAVIS ST\", \"signal\": \"31 - CRIMINAL MISCHIEF\", \"time1\":"
                        + " \"21:30\", \"date1\": \"2026-12-15T00:00:00.000\", \"incidentnum\":"
                        + " \"240001-2026\", \"ro1badge\": \"10452\", \"mo\": \"PRIED DOOR\","
                        + " \"family\": \"N\", \"hate\": \"None\", \"gang\": \"No\", \"drug\": \"No\"}"),
                RMS, "BURGLARY OF HABITATION", "4500 W DAVIS ST", "31 - CRIMINAL MISCHIEF",
                "12/15/2026", "21:30", "240001-2026", "10452", "PRIED DOOR", "N", "None", "No", "No");
    }

    @Test
    public void missingFieldsKeepTheLayoutTextAndBadDatesLeaveTheDateView() throws Exception {
        // Dates without a time pass the server's date filters but not the screens' pattern.
        String day = LocalDate.now().toString();
        // Each dataset id receives one record, so row 0 of each list is that record, and every
        // field it lacks is checked against a dash.
        servers.write("9fxf-t2tr", "[{\"nature_of_call\": \"40 - Other\", \"date\": \"" + day + "\"}]");
        servers.write("sdr7-6v3j", "[{\"arresteename\": \"DOE, JOHN\", \"incidentnum\": \"1-2026\","
                + " \"ararrestdate\": \"" + day + "\"}]");
        servers.write("9u3q-af6p", "[{\"chargedesc\": \"CRIMINAL TRESPASS\", \"incidentnum\":"
                + " \"2-2026\", \"arrestdate\": \"" + day + "\", \"arbkdate\": \"" + day + "\"}]");
        servers.write("s3jz-d6pf", "[{\"case\": \"3-2026\", \"date\": \"" + day + "\"}]");

        // Of the eleven incident views only the nature of call holds a value; the other ten are
        // expected to read "-".
        assertTexts(open(R.id.main_button_active_list, 0, IncidentActivity.class), INCIDENT,
                "40 - Other", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
        // The last two views, charges and statutes, are expected to be empty rather than "-". The
        // incident number 1-2026 shares nothing with the charge record 2-2026.
        assertTexts(open(R.id.main_button_arrest_list, 0, ArrestActivity.class), ARREST,
                "DOE, JOHN", "-", "-", "-", "-", "-", "-", "-", "-", "1-2026", "-", "-", "-", "-",
                "", "");
        assertTexts(open(R.id.main_button_incidents_list, 0, ChargeActivity.class), CHARGE,
                "CRIMINAL TRESPASS", "-", "2-2026", "-", "-", "-");
        // The shooting row shows only its case number; even the name view reads "-".
        assertTexts(open(R.id.main_button_shootings_list, 0, ShootingActivity.class), SHOOTING,
                "-", "-", "3-2026", "-", "-", "-");
        assertTexts(openRms("{\"offincident\": \"THEFT\", \"date1\": \"" + day + "\"}"), RMS,
                "THEFT", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
        // Opened without a record while a charge is held: no charge is listed.
        assertTexts(Robolectric.buildActivity(ArrestActivity.class).setup().get(),
                new int[]{R.id.arrest_charges_text, R.id.arrest_statute_text}, "", "");
    }

    @Test
    public void reportButtonOpensAnHttpSummaryAndIsHiddenOtherwise() throws Exception {
        String url = "https://www.dallaspolice.net/ois/docs/narrative/2026/049203-2026.pdf";
        // The three shootings have an https summary, a summary without a scheme, and an empty
        // string. Their dates run newest first, so they are rows 0, 1 and 2 in that order.
        servers.write("s3jz-d6pf", "[{\"date\": \"2026-03-17T00:00:00.000\", \"summary_url\": \""
                + url + "\"}, {\"date\": \"2025-03-17T00:00:00.000\", \"summary_url\":"
                + " \"www.dallaspolice.net/ois/docs/narrative/2025/1.pdf\"},"
                + " {\"date\": \"2024-03-17T00:00:00.000\", \"summary_url\": \"\"}]");

        ShootingActivity shooting = open(R.id.main_button_shootings_list, 0, ShootingActivity.class);
        View button = shooting.findViewById(R.id.shooting_report_button);
        // Row 0 is the record whose summary_url starts with https, and the button is visible for
        // it.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click starts an ACTION_VIEW intent whose data string must equal the URL unchanged.
        Intent view = shadowOf(shooting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // Rows 1 and 2 cover the URL without a scheme and the empty URL, and both must leave the
        // button GONE.
        for (int row = 1; row <= 2; row++) {
            shooting = open(R.id.main_button_shootings_list, row, ShootingActivity.class);
            assertEquals(View.GONE, shooting.findViewById(R.id.shooting_report_button).getVisibility());
        }
    }
}
