package com.norderex.policetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norderex.policetracker.incident.ActiveEvent;
import com.norderex.policetracker.ui.MainActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The five fetches MainActivity queues (91101..91105), their failure, Refresh and offline Retry. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Each pair holds a list button id, then a map button id; assertPair checks both against one
     * expected state.
     */
    static final int[] ACTIVE = {R.id.main_button_active_list, R.id.main_button_active_map};
    static final int[] TRAFFIC = {R.id.main_button_traffic_list, R.id.main_button_traffic_map};
    static final int[] ARRESTS = {R.id.main_button_arrest_list, R.id.main_button_arrest_map};
    static final int[] CHARGES = {R.id.main_button_incidents_list, R.id.main_button_incidents_map};
    static final int[] SHOOTINGS = {R.id.main_button_shootings_list, R.id.main_button_shootings_map};

    static void assertPair(boolean enabled, MainActivity activity, int[] pair) {
        assertEquals(enabled, activity.findViewById(pair[0]).isEnabled());
        assertEquals(enabled, activity.findViewById(pair[1]).isEnabled());
    }

    /** Moves a dataset's first record to 2020, out of the app's window around today. */
    void ageFirstRecord(String dataset) throws IOException {
        // Only the first yyyy-mm-dd match in the file is replaced, so this relies on the first
        // record's date appearing first in the JSON.
        String json = Files.readString(servers.data.resolve(dataset + ".json"));
        servers.write(dataset, json.replaceFirst("\\d{4}-\\d\\d-\\d\\d", "2020-01-01"));
    }

    /** Taps Retry (the dialog posts the tap to the main looper) and waits for what it queued. */
    static void retry(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted click, which queues the fetch; waitForQueue then waits for it and
        // for anything behind it.
        shadowOf(Looper.getMainLooper()).idle();
        LocalServers.waitForQueue();
    }

    /**
     * A field rather than a local, so the progress listener, registered before the activity
     * exists, can read it.
     */
    MainActivity activity;

    @Test
    public void fetchesFillTheirListsAndEnableTheirButtons() throws IOException {
        // 9u3q-af6p holds the charges: unaged it yields 7 records, as the refresh test shows, so
        // the 6 checked below is one fewer.
        ageFirstRecord("sdr7-6v3j");
        ageFirstRecord("9u3q-af6p");
        // The charges buttons as geocoding starts (it runs after the five fetches).
        Boolean[] chargesAtGeocoding = {null};
        // The one-slot array lets the listener store its result. It stays null if the geocoding
        // status never arrives, which fails the final check. Registering the listener before
        // building the activity lets it see every progress update.
        DataManager.getInstance().listeners.add(new Utils.Callback() {
            public void onStart() {}
            public void onFinish() {}
            public void onFailure(String message, boolean showNoConnection) {}
            public void onResponse(String result) {}
            public void onProgress(String status) {
                String geocoding = RuntimeEnvironment.getApplication().getString(R.string.progress_geo);
                // Only the first geocoding status counts; at that moment the charges list button
                // must be on and its map button still off.
                if (chargesAtGeocoding[0] == null && geocoding.equals(status)) {
                    chargesAtGeocoding[0] = activity.findViewById(CHARGES[0]).isEnabled()
                            && !activity.findViewById(CHARGES[1]).isEnabled();
                }
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalServers.waitForQueue();
        DataManager data = DataManager.getInstance();

        // Active calls: all, newest first.
        assertEquals(7, data.activeCalls.size());
        // Index 0 is the newest call and index 6 the oldest, which checks the sort.
        assertEquals("26-2412203", data.activeCalls.get(0).incidentNumber);
        assertEquals("11:40:00", data.activeCalls.get(6).time);
        // Traffic: the accidents among the active calls.
        assertEquals(3, data.trafficCalls.size());
        for (ActiveEvent call : data.trafficCalls) {
            assertTrue(call.natureOfCall, call.natureOfCall.contains("Accident"));
        }
        // Arrests and charges: today's, the aged first record left out.
        assertEquals(5, data.arrests.size());
        assertEquals("MARTINEZ, ELENA R", data.arrests.get(0).name);
        assertEquals("4500 W DAVIS ST", data.arrests.get(0).address);
        assertTrue(data.arrests.get(0).arrestDate.startsWith(LocalDate.now().toString()));
        assertEquals(6, data.charges.size());
        assertEquals("ASSAULT CAUSES BODILY INJ FAMILY VIOLENCE", data.charges.get(0).chargeDescription);
        assertEquals("22.01", data.charges.get(0).statute);
        // Shootings: newest first.
        assertEquals(6, data.shootings.size());
        assertEquals("176204-2026", data.shootings.get(0).caseNumber);
        assertEquals("Vehicle", data.shootings.get(0).weapon);
        assertEquals("027715-2024", data.shootings.get(5).caseNumber);

        // After the queue empties every pair is on, map buttons included.
        for (int[] pair : new int[][]{ACTIVE, TRAFFIC, ARRESTS, CHARGES, SHOOTINGS}) {
            assertPair(true, activity, pair);
        }
        assertEquals(Boolean.TRUE, chargesAtGeocoding[0]);
    }

    @Test
    public void failedFetchLeavesItsPairOffAndRefreshLoadsItAgain() throws IOException {
        String charges = Files.readString(servers.data.resolve("9u3q-af6p.json"));
        servers.write("9u3q-af6p", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalServers.waitForQueue();
        DataManager data = DataManager.getInstance();

        // Off even after geocoding, which enables the charges map button.
        assertPair(false, activity, CHARGES);
        assertTrue(data.charges.isEmpty());
        // The requests behind it still ran.
        assertEquals(6, data.shootings.size());
        // The arrest having a location shows that geocoding ran after the failed fetch.
        assertPair(true, activity, SHOOTINGS);
        assertNotNull(data.arrests.get(0).location);

        servers.write("9u3q-af6p", charges);
        // Refresh queues the fetches again; with the file back, all 7 unaged charges load.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        LocalServers.waitForQueue();
        assertEquals(7, data.charges.size());
        assertPair(true, activity, CHARGES);
    }

    @Test
    public void offlineShowsNoConnectionAndRetryLoadsOnceOnline() throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored before the retries.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataManager data = DataManager.getInstance();
        // Divisions load apart from the queue, so they are awaited first.
        LocalServers.waitUntil(() -> data.divisions.size() == 7);
        LocalServers.waitForQueue();

        // One dialog per fetch, in the order MainActivity asks for them.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The indexes follow the pair arrays: 1 is traffic and 4 is shootings.
        assertEquals(5, dialogs.size());
        AlertDialog traffic = (AlertDialog) dialogs.get(1);
        AlertDialog shootings = (AlertDialog) dialogs.get(4);
        assertEquals(activity.getString(R.string.error_internet_message),
                ((TextView) shootings.findViewById(android.R.id.message)).getText().toString());
        assertPair(false, activity, SHOOTINGS);
        // Offline, the divisions are read but not geocoded.
        assertEquals("Central", data.divisions.get(0).name);
        assertNull(data.divisions.get(0).location);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A retried fetch that fails, with nothing queued behind it, does not stall later ones.
        servers.write("9fxf-t2tr", null);
        // With 9fxf-t2tr removed, this online retry fails and the traffic pair stays off.
        retry(traffic);
        assertPair(false, activity, TRAFFIC);

        // The shootings retry runs after that failure and loads all 6 records.
        retry(shootings);
        assertEquals(6, data.shootings.size());
        assertPair(true, activity, SHOOTINGS);
        // Active calls were never retried, so their pair stays off.
        assertPair(false, activity, ACTIVE);
    }
}
