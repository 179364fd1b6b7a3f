/*
 * Checks the progress overlay and its status text as DataManager's queue runs, then a request
 * enqueued by hand, then that analytics logging accepts varied values. The first test holds every
 * AsyncTask in a list and runs them one at a time, so each queued request's status can be read
 * while it is still running.
 */
package com.norderex.policetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norderex.policetracker.incident.TaskRequest;
import com.norderex.policetracker.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void overlayShowsTheRunningRequestAndHidesWhenTheQueueIsDone() {
        // Background tasks wait here until the test runs them, so each request stays running.
        List<Runnable> waiting = Collections.synchronizedList(new ArrayList<>());
        // Background work is handed to the list instead of being run, so nothing finishes until
        // the test pulls it out.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View overlay = main.findViewById(R.id.embed_progress_fragment);
        TextView status = main.findViewById(R.id.progress_text);
        // The divisions are loaded (and queue their geocoding) on a thread of their own.
        LocalServers.waitUntil(() -> DataManager.getInstance().divisions.size() == 7);

        // Statuses are in queue order. After each check the waiting task runs and the main looper
        // is idled, so its result is delivered and the next request starts and posts its status.
        String[] running = {"Loading active calls...", "Loading current traffic...",
                "Loading today's arrests...", "Loading today's charges...", "Loading shootings...",
                "Finding locations..."};
        for (String text : running) {
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertEquals(text, status.getText().toString());
            waiting.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then the web geocoding requests, until the queue is done.
        LocalServers.waitUntil(() -> {
            // Each pass runs at most one waiting task; the wait then idles the looper so any
            // request it queued can start.
            if (!waiting.isEmpty()) {
                waiting.remove(0).run();
            }
            return waiting.isEmpty() && DataManager.pendingRequests.isEmpty();
        });
        // Once the queue is done, the overlay is gone.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void aDivisionContactRequestShowsItsOwnStatusAndGetsItsResponse() {
        DataManager data = DataManager.getInstance();
        String[] response = {null};
        data.enqueueRequest(new TaskRequest.Builder().setTask(new FetchTask())
                .setName(Utils.getLatestOrdersUrl()).setRequestCode(91107)
                .setContext(RuntimeEnvironment.getApplication()).setCallback(new Utils.Callback() {
                    public void onStart() {}
                    public void onFinish() {}
                    public void onFailure(String message, boolean showNoConnection) {}
                    public void onProgress(String status) {}
                    public void onResponse(String result) {
                        response[0] = result;
                    }
                }).build());
        // The status is checked before any waiting, so enqueueRequest must start the request and
        // set its text at once.
        assertEquals("Loading divisions...", data.getStatusText());
        LocalServers.waitForQueue();
        assertTrue(response[0].contains("049203-2026"));
    }

    @Test
    public void analyticsTakesEveryValueKindAndNoData() {
        // Values of several kinds, null included. The test passes as long as neither logEvent call
        // throws; the second call passes no map at all.
        HashMap<String, Object> data = new HashMap<>();
        data.put("text", "Central");
        data.put("size", 7);
        data.put("zoom", 10.5f);
        data.put("dropped_long", 4L);
        data.put("dropped_double", 2.5);
        data.put("dropped_flag", true);
        data.put("dropped_null", null);
        Utils.logEvent("test_event", data, RuntimeEnvironment.getApplication());
        Utils.logEvent("test_event", null, RuntimeEnvironment.getApplication());
    }
}
