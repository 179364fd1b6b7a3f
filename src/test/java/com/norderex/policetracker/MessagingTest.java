/*
 * Calls the messaging service's handlers directly with hand-built messages and checks what reaches
 * Robolectric's NotificationManager. A notification message should post one notification that
 * opens MainActivity; a data-only one should post nothing.
 */
package com.norderex.policetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.norderex.policetracker.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Both fields are made anew for each test method, as JUnit creates a fresh instance per test.
     */
    MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aNotificationMessageIsShownAndOpensTheMainScreen() {
        Bundle payload = new Bundle();
        // The gcm.n.* keys make this a notification message with a title and body, which the
        // service turns into the notification checked below.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Road closed");
        payload.putString("gcm.n.body", "Elm St is closed until 6 pm.");
        service.onMessageReceived(new RemoteMessage(payload));

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Road closed", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Elm St is closed until 6 pm.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent must start an activity, and that activity must be MainActivity.
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessageShowsNothingAndANewTokenIsTaken() {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("refresh", "1").build());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // onNewToken has no visible effect here; the test only requires that it not throw.
        service.onNewToken("token-1");
    }
}
