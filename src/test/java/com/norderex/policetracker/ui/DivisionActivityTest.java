/*
 * Checks the texts on the division detail screen and its phone link under the CALL_PHONE
 * permission. openCentral walks from the main screen through the contact menu and the division
 * list to the first row, waiting until DataManager holds seven divisions. It also registers a
 * dialer for Central's tel: number so the dial intent can resolve. With the permission granted, a
 * tap dials at once. Without it, the first tap requests the permission with code 53301, a second
 * tap shows a dialog that leads to the app settings, and a later grant through
 * onRequestPermissionsResult dials.
 */
package com.norderex.policetracker.ui;

import static com.norderex.policetracker.ui.DetailScreensTest.assertTexts;
import static com.norderex.policetracker.ui.DetailScreensTest.tap;
import static com.norderex.policetracker.ui.ListActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.LocalServers;
import com.norderex.policetracker.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DivisionActivityTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * A one-element array, so it can be passed to grantPermissions and compared with the requested
     * permissions through assertArrayEquals.
     */
    static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};

    /** Main screen, menu "contact", division list, first row. */
    static DivisionActivity openCentral() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_contact);
        ContactActivity contact = started(main, ContactActivity.class);
        // The list button is pressed only after all seven divisions are held, so the list exists
        // and its row 0 is Central.
        LocalServers.waitUntil(() -> DataManager.getInstance().divisions.size() == 7);
        contact.findViewById(R.id.contact_list_button).performClick();
        DivisionActivity division = tap(started(contact, ListActivity.class), 0, DivisionActivity.class);
        // A dialer to resolve ACTION_DIAL to.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // The dialer is registered for the ACTION_DIAL intent with Central's number, which is the
        // intent assertDialed expects.
        shadowOf(division.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:214-671-3001")), dialer);
        return division;
    }

    static void assertDialed(DivisionActivity division) {
        // getNextStartedActivity pops the oldest unread intent, so any earlier starts must be
        // consumed or cleared before this check.
        Intent dial = shadowOf(division).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:214-671-3001", dial.getDataString());
    }

    @After
    public void drain() {
        // This runs after every test, because openCentral always starts MainActivity and its
        // requests.
        LocalServers.waitForQueue();
    }

    @Test
    public void showsTheDivisionAndDialsItWithThePermission() {
        // The permission is granted before the screen opens, so the first tap dials without any
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        DivisionActivity division = openCentral();
        assertTexts(division, new int[]{R.id.division_name, R.id.division_address1,
                        R.id.division_address2, R.id.division_phone},
                "Central", "334 S. Hall St", "Dallas, TX 75226", "214-671-3001");

        division.findViewById(R.id.division_phone).performClick();
        assertDialed(division);
    }

    @Test
    public void withoutThePermissionAsksOnceThenPointsToTheAppSettings() {
        DivisionActivity division = openCentral();
        division.findViewById(R.id.division_phone).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(division).getLastRequestedPermission();
        assertArrayEquals(CALL_PHONE, request.requestedPermissions);
        assertEquals(53301, request.requestCode);
        // Clearing the started intents here makes the settings intent read below the next one in
        // the queue.
        shadowOf(division).clearNextStartedActivities();

        // The second tap, made after the request, is expected to show the denial dialog rather
        // than ask again.
        division.findViewById(R.id.division_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permission for phone was denied. You must grant it manually in the app settings.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click work finish before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(division).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The package: URI carries the app's package name, so the settings page opens for this
        // app.
        assertEquals("package:com.norderex.policetracker", settings.getDataString());

        // The user grants it after all.
        division.onRequestPermissionsResult(53301, CALL_PHONE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The result handler, called with the same code 53301 and a grant, dials without another
        // tap.
        assertDialed(division);
    }
}
