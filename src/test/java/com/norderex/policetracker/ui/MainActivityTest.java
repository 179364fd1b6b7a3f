/*
 * Checks MainActivity's first state: the application class is PoliceTrackerApplication, the
 * toolbar serves as the action bar, and all ten list and map buttons are visible but disabled
 * while no data has arrived.
 */
package com.norderex.policetracker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.norderex.policetracker.LocalServers;
import com.norderex.policetracker.PoliceTrackerApplication;
import com.norderex.policetracker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Ten ids, one list button and one map button for each of five datasets.
     */
    static final int[] BUTTONS = {R.id.main_button_active_list, R.id.main_button_active_map,
            R.id.main_button_traffic_list, R.id.main_button_traffic_map,
            R.id.main_button_arrest_list, R.id.main_button_arrest_map,
            R.id.main_button_incidents_list, R.id.main_button_incidents_map,
            R.id.main_button_shootings_list, R.id.main_button_shootings_map};

    @Test
    public void startShowsToolbarAndDisabledButtons() throws Exception {
        // No data arrives, so no fetch can enable a button while the screen is checked.
        for (String dataset : new String[]{"9fxf-t2tr", "sdr7-6v3j", "9u3q-af6p", "s3jz-d6pf"}) {
            // Each of the four datasets gets null content before MainActivity is built.
            servers.write(dataset, null);
        }
        assertEquals(PoliceTrackerApplication.class, RuntimeEnvironment.getApplication().getClass());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        // Titles are compared rather than objects, because getSupportActionBar returns an
        // ActionBar wrapper, not the Toolbar itself.
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        for (int id : BUTTONS) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse(button.isEnabled());
        }
        // The test waits before it ends so the fetches started by setup finish inside it.
        LocalServers.waitForQueue();
    }
}
