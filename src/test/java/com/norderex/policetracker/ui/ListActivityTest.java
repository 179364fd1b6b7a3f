/*
 * Checks the list screens: each list's title, row count and first-row texts against the local
 * data. It also checks that tapping a row starts the right detail screen and passes the same
 * record object that DataManager holds. The static helpers here are shared with the other UI
 * tests, and they chain as follows. A button click is turned into a built screen through its
 * started intent. The RecyclerView is laid out so that view holders exist, row texts are matched
 * by id, and the extra handed to the detail screen is returned for assertSame. A last test binds
 * the adapters directly to check that a reused row view does not keep a date from an earlier bind.
 */
package com.norderex.policetracker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.LocalServers;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.adapters.ArrestAdapter;
import com.norderex.policetracker.adapters.ChargeAdapter;
import com.norderex.policetracker.adapters.IncidentAdapter;
import com.norderex.policetracker.adapters.RmsAdapter;
import com.norderex.policetracker.adapters.ShootingAdapter;
import com.norderex.policetracker.incident.ActiveEvent;
import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.incident.RmsEvent;
import com.norderex.policetracker.incident.ShootingIncident;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Uses the same MM/dd/yyyy form the rows show; for example, 16 December 2026 gives 12/16/2026.
     * It is used for records the local data dates today.
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));

    /** Builds the activity the last click started, checking it is the expected screen. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each click's screen can be taken only
        // once. A click that started nothing gives null and fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the captured intent, so the screen sees the
        // extras that the click put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the main screen's division loading and all queued requests finish. */
    static void drain() {
        // The wait for seven divisions comes before the queue wait, and seven is the count the
        // division list asserts.
        LocalServers.waitUntil(() -> DataManager.getInstance().divisions.size() == 7);
        LocalServers.waitForQueue();
    }

    static ListActivity openList(Activity from, int button) {
        from.findViewById(button).performClick();
        return started(from, ListActivity.class);
    }

    static RecyclerView rows(Activity list) {
        // Without a measure and layout the RecyclerView has no child views, and
        // findViewHolderForAdapterPosition returns null.
        return MapsActivityTest.laidOut(list.findViewById(R.id.list_recyclerview));
    }

    /** Checks the list's title and row count, then the texts of row {@code index}. */
    static View row(Activity list, String title, int count, int index, String... texts) {
        assertEquals(title, ((AppCompatActivity) list).getSupportActionBar().getTitle());
        RecyclerView view = rows(list);
        assertEquals(count, view.getAdapter().getItemCount());
        View row = view.findViewHolderForAdapterPosition(index).itemView;
        // Event rows have item_name, while division rows lack it and use the div_list ids. texts
        // must therefore follow the four ids of whichever kind the row is.
        int[] ids = row.findViewById(R.id.item_name) != null
                ? new int[]{R.id.item_name, R.id.item_location, R.id.item_date, R.id.item_time}
                : new int[]{R.id.div_list_name, R.id.div_list_address_1, R.id.div_list_address_2,
                        R.id.div_list_phone};
        // Exactly four texts are read; fewer expected values throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
        return row;
    }

    /** Taps the row and returns the record the started detail screen was given. */
    static Object tap(Activity list, View row, Class<?> screen, String key) {
        row.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extra itself is returned, so callers can use assertSame against the object held in
        // DataManager.
        return intent.getSerializableExtra(key);
    }

    @Test
    public void everyListShowsItsRecordsAndATappedRowOpensItsDetailScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lists below are read from DataManager, so the queued loads must finish first.
        LocalServers.waitForQueue();
        DataManager data = DataManager.getInstance();

        ListActivity list = openList(main, R.id.main_button_active_list);
        // An active-call row joins block and location: block 5400 and location Belt Line Rd become
        // 5400 Belt Line Rd. The time is shown as HH:mm:ss.
        View row = row(list, "Active calls", 7, 0,
                "11V - Burglary Motor Vehicle", "5400 Belt Line Rd", "12/16/2026", "15:47:00");
        assertSame(data.activeCalls.get(0), tap(list, row, IncidentActivity.class, "incident"));

        list = openList(main, R.id.main_button_traffic_list);
        row(list, "Current traffic", 3, 0,
                "46 - Major Accident", "2100 N Akard St", "12/16/2026", "14:05:00");
        // No block: the location alone.
        row = row(list, "Current traffic", 3, 1,
                "7X - Minor Accident", "S Hampton Rd / W Illinois Ave", "12/16/2026", "13:18:00");
        // assertSame requires the detail screen to receive the identical object, not an equal one.
        assertSame(data.trafficCalls.get(1), tap(list, row, IncidentActivity.class, "incident"));

        list = openList(main, R.id.main_button_arrest_list);
        row = row(list, "Today's arrests", 6, 0,
                "HOLLOWAY, DARNELL J", "3100 ROSS AVE", TODAY, "241187-2026");
        // Arrest rows put the incident number where the time would go.
        assertSame(data.arrests.get(0), tap(list, row, ArrestActivity.class, "incident"));

        list = openList(main, R.id.main_button_incidents_list);
        row = row(list, "Today's charges", 7, 0,
                "POSS MARIJUANA <2OZ", "Highway, Street, Alley ETC", TODAY, "241302-2026");
        assertSame(data.charges.get(0), tap(list, row, ChargeActivity.class, "incident"));

        list = openList(main, R.id.main_button_shootings_list);
        // A shooting row puts the suspect weapon, prefixed "Suspect weapon: ", in the time column.
        row = row(list, "Officer involved shootings", 6, 0,
                "Unknown", "N Stemmons Fwy / Inwood Rd", "09/22/2026", "Suspect weapon: Vehicle");
        assertSame(data.shootings.get(0), tap(list, row, ShootingActivity.class, "incident"));

        shadowOf(main).clickMenuItem(R.id.action_contact);
        ContactActivity contact = started(main, ContactActivity.class);
        // The contact list needs the divisions loaded, which is why the test waits for seven
        // before the click.
        LocalServers.waitUntil(() -> data.divisions.size() == 7);
        contact.findViewById(R.id.contact_list_button).performClick();
        list = started(contact, ListActivity.class);
        row = row(list, "Police divisions", 7, 0,
                "Central", "334 S. Hall St", "Dallas, TX 75226", "214-671-3001");
        assertSame(data.divisions.get(0), tap(list, row, DivisionActivity.class, "division"));
        // The test waits again so that requests started by the detail screens end within this
        // test.
        LocalServers.waitForQueue();
    }

    @Test
    public void rmsRecordsHeldByDataManagerAreListed() throws Exception {
        // date1 2026-12-15T00:00:00.000 gives 12/15/2026 on the row, and time1 21:30 is shown as
        // given.
        RmsEvent record = new RmsEvent(new JSONObject("{\"offincident\": \"BURGLARY OF HABITATION\","
                + " \"incident_address\": \"4500 W DAVIS ST\", \"date1\": \"2026-12-15T00:00:00.000\","
                + " \"time1\": \"21:30\"}"), null);
        DataManager.getInstance().rmsReports.add(record);
        Intent intent = new Intent().putExtra("type", Utils.EventKind.RMS_EVENT);
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();

        View row = row(list, "Today's records", 1, 0,
                "BURGLARY OF HABITATION", "4500 W DAVIS ST", "12/15/2026", "21:30");
        assertSame(record, tap(list, row, RmsActivity.class, "incident"));
    }

    @Test
    public void aReboundRowShowsNoDateWhenItsRecordHasNoneOrABadOne() throws Exception {
        ArrayList<ActiveEvent> calls = new ArrayList<>();
        ArrayList<ArrestRecord> arrests = new ArrayList<>();
        ArrayList<ChargeRecord> charges = new ArrayList<>();
        ArrayList<RmsEvent> records = new ArrayList<>();
        ArrayList<ShootingIncident> shootings = new ArrayList<>();
        // Each kind gets three dates: an ISO date-time, null, and a date already in display form.
        // JSONObject.put with null removes the key, and the display form is expected to show
        // nothing.
        for (String date : new String[]{"2026-12-15T21:30:00", null, "12/15/2026"}) {
            // The same value goes under date, ararrestdate, arrestdate and date1, so one object
            // serves all five constructors whichever key each reads.
            JSONObject obj = new JSONObject().put("date", date).put("ararrestdate", date)
                    .put("arrestdate", date).put("date1", date);
            calls.add(new ActiveEvent(obj, null));
            arrests.add(new ArrestRecord(obj, null));
            charges.add(new ChargeRecord(obj, null));
            records.add(new RmsEvent(obj, null));
            shootings.add(new ShootingIncident(obj, null));
        }
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new IncidentAdapter(calls),
                new ArrestAdapter(arrests), new ChargeAdapter(charges), new RmsAdapter(records),
                new ShootingAdapter(shootings)}) {
            RecyclerView.ViewHolder holder =
                    adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            TextView date = holder.itemView.findViewById(R.id.item_date);
            // The binds go to positions 0, 1, 0 and 2. Rebinding the dated record after the
            // undated one shows the date comes back, and binding the bad date after a good one
            // shows the old text is cleared, not kept.
            int[] positions = {0, 1, 0, 2};
            String[] expected = {"12/15/2026", "", "12/15/2026", ""};
            for (int i = 0; i < positions.length; i++) {
                adapter.bindViewHolder(holder, positions[i]);
                assertEquals(expected[i], date.getText().toString());
            }
        }
    }
}
