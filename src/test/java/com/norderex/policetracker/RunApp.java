package com.norderex.policetracker;

import android.view.View;
import android.widget.Button;

import com.norderex.policetracker.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (README): Robolectric hosts PoliceTrackerApplication and
 * MainActivity as the manifest declares them, against the local data stand-in, and prints what
 * the main screen shows once its requests have run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the queue means the printed states are those after every fetch has finished.
        LocalServers.waitForQueue();
        System.out.println("Police Tracker started; data from " + servers.server.baseUrl());
        // Only buttons under the swipe layout are printed, in depth-first order.
        ViewGroupWalker.print(activity.findViewById(R.id.main_swipe_layout));
        DataManager data = DataManager.getInstance();
        System.out.println("active calls " + data.activeCalls.size() + ", traffic "
                + data.trafficCalls.size() + ", arrests " + data.arrests.size() + ", charges "
                + data.charges.size() + ", shootings " + data.shootings.size() + ", divisions "
                + data.divisions.size());
    }

    static class ViewGroupWalker {
        static void print(View view) {
            // Buttons print one line each, groups are walked child by child in index order, and
            // any other view prints nothing.
            if (view instanceof Button) {
                Button button = (Button) view;
                System.out.println("[" + button.getText() + "] "
                        + (button.isEnabled() ? "enabled" : "disabled"));
            } else if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
