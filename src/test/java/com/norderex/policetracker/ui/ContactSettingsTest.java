/*
 * Robolectric tests of two secondary screens. The contact screen is opened from MainActivity's
 * menu, and its buttons must start the division map and two browser views. The settings screen is
 * built on its own and must have an empty layout.
 */
package com.norderex.policetracker.ui;

import static com.norderex.policetracker.ui.ListActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norderex.policetracker.LocalServers;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSettingsTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /** The division list button is followed to its rows in ListActivityTest. */
    @Test
    public void contactOpensTheDivisionMapAndTheTwoWebLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_contact);
        ContactActivity contact = started(main, ContactActivity.class);
        assertEquals("Contact police", contact.getSupportActionBar().getTitle());

        contact.findViewById(R.id.contact_map_button).performClick();
        // getNextStartedActivity takes intents in the order they were started, so each click is
        // checked right after it.
        Intent map = shadowOf(contact).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map is told what to show through the type extra.
        assertEquals(Utils.EventKind.DIVISION, map.getSerializableExtra("type"));

        // links and urls are parallel arrays: each button must open the URL at the same index as a
        // VIEW intent.
        int[] links = {R.id.submit_a_tip, R.id.report_crime_button};
        String[] urls = {"http://www.ntcc.crimestoppersweb.com/sitemenu.aspx?ID=197",
                "https://dallaspolice.net/reports/Pages/coplogic.aspx"};
        for (int i = 0; i < links.length; i++) {
            contact.findViewById(links[i]).performClick();
            Intent view = shadowOf(contact).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        ListActivityTest.drain();
    }

    /** No screen opens it (the main menu's settings entry stays hidden). */
    @Test
    public void settingsOpensWithItsTitleAndLayout() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        ViewGroup content = settings.findViewById(R.id.content);
        // content holds exactly one child, the vertical LinearLayout, which itself has no
        // children.
        assertEquals(1, content.getChildCount());
        LinearLayout layout = (LinearLayout) content.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertEquals(0, layout.getChildCount());
    }
}
