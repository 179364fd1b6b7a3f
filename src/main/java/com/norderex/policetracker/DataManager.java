/*
 * Holds the app's shared incident lists and runs data requests one at a time through a queue. A
 * caller passes a TaskRequest to enqueueRequest; processNextRequest polls it, registers its
 * callback under its request code, reports progress to the general listeners and starts a
 * FetchTask or GeocodeTask. Those tasks call handleResponse or notifyFailure from a background
 * thread, and both post to the main thread, fill or skip the matching list, notify every callback
 * for that code, clear busy and start the next queued request. The queue, busy flag, handler,
 * progress and status text are static; getInstance creates the instance, handler and queue, and
 * init must run before any request, since the lists start null.
 */
package com.norderex.policetracker;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norderex.policetracker.incident.ActiveEvent;
import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.incident.Division;
import com.norderex.policetracker.incident.RmsEvent;
import com.norderex.policetracker.incident.ShootingIncident;
import com.norderex.policetracker.incident.TaskRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Created on the first getInstance call, in the same step as mainHandler and pendingRequests.
     */
    private static DataManager instance = null;

    /**
     * Bound to the main looper; handleResponse and notifyFailure post through it so the lists and
     * callbacks are touched on the main thread even when a background task calls them.
     */
    static Handler mainHandler;
    /**
     * This is true from the start of a request until handleResponse or notifyFailure clears it.
     * While it is true, enqueueRequest only queues.
     */
    private static boolean busy = false;

    /**
     * Holds View.VISIBLE while a request runs and View.GONE after it ends, so a screen can use it
     * directly as a visibility. Its default 0 equals View.VISIBLE, so it reads as visible until
     * the first request finishes.
     */
    public static int progress;
    /**
     * The last text passed to updateStatus; null until the first request starts.
     */
    static String statusText;

    /**
     * Requests wait here in arrival order; processNextRequest takes them from the head.
     */
    static ConcurrentLinkedQueue<TaskRequest> pendingRequests;
    /**
     * Parsed records per data kind, replaced by handleResponse for their code; GeocodeTask walks
     * several of them and updates the records in place.
     */
    public ArrayList<ActiveEvent> activeCalls;
    public ArrayList<ActiveEvent> trafficCalls;
    public ArrayList<ArrestRecord> arrests;
    public ArrayList<ChargeRecord> charges;
    public ArrayList<ShootingIncident> shootings;
    public ArrayList<RmsEvent> rmsReports;
    /**
     * Filled only by loadDivisions from the bundled asset; handleResponse never writes it.
     */
    public ArrayList<Division> divisions;

    /**
     * Callbacks per request code, added by processNextRequest and called on every later result or
     * failure for that code; they stay until clearAll or until a callback removes itself.
     */
    public ArrayList<Utils.Callback> activeCallListeners;
    public ArrayList<Utils.Callback> trafficListeners;
    public ArrayList<Utils.Callback> arrestListeners;
    public ArrayList<Utils.Callback> chargeListeners;
    public ArrayList<Utils.Callback> shootingListeners;
    public ArrayList<Utils.Callback> rmsListeners;
    public ArrayList<Utils.Callback> divisionListeners;
    public ArrayList<Utils.Callback> geoListeners;

    /**
     * General listeners told of the start, status text and finish of every request, whatever its
     * code.
     */
    public ArrayList<Utils.Callback> listeners;


    /**
     * The first call also creates the main-looper handler and the request queue; later calls
     * return the same object. The data and listener lists stay null until init runs.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
            mainHandler = new Handler(Looper.getMainLooper());
            pendingRequests = new ConcurrentLinkedQueue<>();
        }
        return instance;
    }

    /**
     * Drops every callback, per-code and general, but keeps the data lists and the queue. A
     * request still queued adds its own callback again when it starts, while the running request's
     * result then reaches no callback.
     */
    public void clearAll() {
        activeCallListeners.clear();
        trafficListeners.clear();
        arrestListeners.clear();
        chargeListeners.clear();
        shootingListeners.clear();
        rmsListeners.clear();
        divisionListeners.clear();
        geoListeners.clear();

        listeners.clear();
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Returns View.VISIBLE or View.GONE as last set by startProgress or finishProgress.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Returns an empty string without a context, so a request built with a null context still
     * produces a status update.
     */
    String resolveString(int res, Context context) {
        return context != null ? context.getResources().getString(res) : "";
    }

    /**
     * Posts to the main thread, tells each callback registered for requestCode of the failure,
     * then clears busy, ends progress and starts the next queued request. An unknown code reaches
     * no callback but still lets the queue move on.
     */
    void notifyFailure(final int requestCode, final String message, final boolean showNoConnection) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 91101: // active calls
                        for (int i = 0; i < activeCallListeners.size(); i++) {
                            activeCallListeners.get(i).onFailure(message, showNoConnection);
                        }
                        break;
                    case 91102: // traffic
                        for (int i = 0; i < trafficListeners.size(); i++) {
                            trafficListeners.get(i).onFailure(message, showNoConnection);
                        }
                        break;
                    case 91103: // arrests
                        for (int i = 0; i < arrestListeners.size(); i++) {
                            arrestListeners.get(i).onFailure(message, showNoConnection);
                        }
                        break;
                    case 91104: // charges
                        for (int i = 0; i < chargeListeners.size(); i++) {
                            chargeListeners.get(i).onFailure(message, showNoConnection);
                        }
                        break;
                    case 91105: // shootings
                        for (int i = 0; i < shootingListeners.size(); i++) {
                            shootingListeners.get(i).onFailure(message, showNoConnection);
                        }
                        break;
                    case 91106: // rms reports
                        for (int i = 0; i < rmsListeners.size(); i++) {
                            rmsListeners.get(i).onFailure(message, showNoConnection);
                        }
                        break;
                    case 91107: // division contact
                        for (int i = 0; i < divisionListeners.size(); i++) {
                            divisionListeners.get(i).onFailure(message, showNoConnection);
                        }
                        break;
                    case 91108: // geolocation
                        // Iterates a copy for the same reason as in handleResponse: a callback may
                        // leave geoListeners while the loop runs.
                        for (Utils.Callback listener : new ArrayList<>(geoListeners)) {
                            listener.onFailure(message, showNoConnection);
                        }
                        break;
                    default:
                        break;
                }

                // Order matters: listeners get onFinish for this request before processNextRequest
                // sends onStart for the next, and busy is already false if a listener enqueues
                // from onFinish.
                busy = false;
                finishProgress();

                processNextRequest();
            }
        });
    }

    /**
     * Posts to the main thread, so a background task may call it. For the five list codes a
     * non-empty response is parsed as a JSON array, one record per element, replacing the list's
     * old contents; an empty or null response leaves the list as it was and is logged. Each
     * callback for the code then gets the raw response even when parsing failed. The geolocation
     * and division codes only pass the response on.
     */
    void handleResponse(final int requestCode, final String response, final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 91101: // active calls
                        // TextUtils.isEmpty is true for null too, so a null response skips parsing
                        // and leaves activeCalls unchanged.
                        if (!TextUtils.isEmpty(response)) {
                            Log.d("TEST", "response: " + response);
                            try {
                                // Cleared before parsing, so a response that is not a valid JSON
                                // array leaves activeCalls empty instead of holding the old
                                // records.
                                getInstance().activeCalls.clear();
                                JSONArray callArray = new JSONArray(response);
                                for (int i = 0; i < callArray.length(); i++) {
                                    // Each array element must be a JSON object for this cast to
                                    // succeed.
                                    JSONObject obj = (JSONObject) callArray.get(i);
                                    ActiveEvent a = new ActiveEvent(obj, context);
                                    getInstance().activeCalls.add(a);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logError(e, "active callback", context);
                            }
                        } else {
                            Utils.logInfoError("active callback", "empty response", context);
                        }

                        // Listeners get the raw string whether or not parsing worked, so this call
                        // alone does not tell them that activeCalls was refreshed.
                        for (int i = 0; i < activeCallListeners.size(); i++) {
                            activeCallListeners.get(i).onResponse(response);
                        }
                        break;
                    case 91102: // traffic
                        if (!TextUtils.isEmpty(response)) {
                            Log.d("TEST", "response: " + response);
                            try {
                                getInstance().trafficCalls.clear();
                                JSONArray trafficArray = new JSONArray(response);
                                for (int i = 0; i < trafficArray.length(); i++) {
                                    JSONObject obj = (JSONObject) trafficArray.get(i);
                                    ActiveEvent a = new ActiveEvent(obj, context);
                                    getInstance().trafficCalls.add(a);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logError(e, "traffic callback", context);
                            }
                        } else {
                            Utils.logInfoError("traffic callback", "empty response", context);
                        }

                        for (int i = 0; i < trafficListeners.size(); i++) {
                            trafficListeners.get(i).onResponse(response);
                        }
                        break;
                    case 91103: // arrests
                        if (!TextUtils.isEmpty(response)) {
                            Log.d("TEST", "response: " + response);
                            try {
                                getInstance().arrests.clear();
                                JSONArray arrArray = new JSONArray(response);
                                for (int i = 0; i < arrArray.length(); i++) {
                                    JSONObject obj = (JSONObject) arrArray.get(i);
                                    ArrestRecord a = new ArrestRecord(obj, context);
                                    getInstance().arrests.add(a);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logError(e, "arrests callback", context);
                            }
                        } else {
                            Utils.logInfoError("arrests callback", "empty response", context);
                        }

                        for (int i = 0; i < arrestListeners.size(); i++) {
                            arrestListeners.get(i).onResponse(response);
                        }
                        break;
                    case 91104: // charges
                        if (!TextUtils.isEmpty(response)) {
                            Log.d("Singleton", "response: " + response);
                            try {
                                getInstance().charges.clear();
                                JSONArray arrArray = new JSONArray(response);
                                for (int i = 0; i < arrArray.length(); i++) {
                                    JSONObject obj = (JSONObject) arrArray.get(i);
                                    ChargeRecord a = new ChargeRecord(obj, context);
                                    getInstance().charges.add(a);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logError(e, "arrests callback", context);
                            }
                        } else {
                            Utils.logInfoError("arrests callback", "empty response", context);
                        }

                        for (int i = 0; i < chargeListeners.size(); i++) {
                            chargeListeners.get(i).onResponse(response);
                        }
                        break;
                    case 91105: // shootings
                        Log.d("TEST", "response: " + response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                getInstance().shootings.clear();
                                JSONArray shootingArray = new JSONArray(response);
                                for (int i = 0; i < shootingArray.length(); i++) {
                                    JSONObject obj = (JSONObject) shootingArray.get(i);
                                    ShootingIncident a = new ShootingIncident(obj, context);
                                    getInstance().shootings.add(a);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logError(e, "shootings callback", context);
                            }
                        } else {
                            Utils.logInfoError("shootings callback", "empty response", context);
                        }

                        for (int i = 0; i < shootingListeners.size(); i++) {
                            shootingListeners.get(i).onResponse(response);
                        }
                        break;
                    case 91106: // rms reports
                        if (!TextUtils.isEmpty(response)) {
                            Log.d("TEST", "response: " + response);
                            try {
                                // Here the array is parsed before the list is cleared, so invalid
                                // JSON keeps the previous rmsReports, unlike the other codes.
                                JSONArray rmsArray = new JSONArray(response);
                                getInstance().rmsReports.clear();
                                for (int i = 0; i < rmsArray.length(); i++) {
                                    JSONObject obj = (JSONObject) rmsArray.get(i);
                                    RmsEvent a = new RmsEvent(obj, context);
                                    getInstance().rmsReports.add(a);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logError(e, "rms callback", context);
                            }
                        } else {
                            Utils.logInfoError("rms callback", "empty response", context);
                        }

                        for (int i = 0; i < rmsListeners.size(); i++) {
                            rmsListeners.get(i).onResponse(response);
                        }
                        break;
                    case 91108: // geolocation
                        // A copy, since a web geocoding callback removes itself when called.
                        for (Utils.Callback listener : new ArrayList<>(geoListeners)) {
                            listener.onResponse(response);
                        }
                        break;
                    // Only forwarded; the divisions list itself is filled by loadDivisions.
                    case 91107: // division contact
                        for (int i = 0; i < divisionListeners.size(); i++) {
                            divisionListeners.get(i).onResponse(response);
                        }
                        break;
                    default:
                        break;
                }


                // Reached after the branch for any code, known or not, and frees the queue the
                // same way notifyFailure does.
                busy = false;
                finishProgress();

                processNextRequest();
            }
        });
    }

    /**
     * Sets progress to View.GONE and calls onFinish on each general listener; handleResponse and
     * notifyFailure call it on the main thread.
     */
    void finishProgress() {
        progress = View.GONE;
        for (Utils.Callback listener : listeners) {
            listener.onFinish();
        }
    }

    /**
     * Creates empty data and listener lists, replacing any that exist; the other methods assume
     * these are non-null. PoliceTrackerApplication.onCreate calls it at app start, before any
     * request.
     */
    public void init() {
        activeCalls = new ArrayList<>();
        trafficCalls = new ArrayList<>();
        arrests = new ArrayList<>();
        charges = new ArrayList<>();
        shootings = new ArrayList<>();
        rmsReports = new ArrayList<>();
        divisions = new ArrayList<>();

        activeCallListeners = new ArrayList<>();
        trafficListeners = new ArrayList<>();
        arrestListeners = new ArrayList<>();
        chargeListeners = new ArrayList<>();
        shootingListeners = new ArrayList<>();
        rmsListeners = new ArrayList<>();
        divisionListeners = new ArrayList<>();
        geoListeners = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * Reads the bundled divisions.json asset on a new background thread and appends one Division
     * per array element, passing each the Geocoder and a network flag. divisions is replaced by an
     * empty list at once, so readers see it empty, then growing, until the thread has added every
     * record; no callback reports the end.
     */
    public void loadDivisions(final Activity activity) {
        divisions = new ArrayList<>();

        final Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

        HandlerThread thread = new HandlerThread("divisionLoader");
        thread.start();

        Handler handler = new Handler(thread.getLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = activity.getAssets().open("divisions.json");
                    // The buffer is sized from available() and filled by a single read call.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String json = new String(buffer);
                    JSONArray divisionArray = new JSONArray(json);
                    // Checked once per load, so every Division built in this pass gets the same
                    // connectivity flag.
                    boolean isConnected = Utils.isNetworkAvailable(activity);

                    for (int i = 0; i < divisionArray.length(); i++) {
                        JSONObject obj = divisionArray.getJSONObject(i);

                        Division d = new Division(obj, geocoder, isConnected, activity);
                        divisions.add(d);
                    }
                } catch (IOException | JSONException ex) {
                    ex.printStackTrace();
                    Utils.logError(ex, "contact activity json", activity);
                }
            }
        });
        // The loader runs what it was given, then its thread ends.
        thread.quitSafely();
    }

    /**
     * Removes one occurrence from the general listeners only; per-code callbacks stay until
     * clearAll. Removing a listener that is not there does nothing.
     */
    public void removeListener(Utils.Callback listener) {
        if (listeners.size() > 0) {
            listeners.remove(listener);
        }
    }

    /**
     * Sets busy before starting the task, so enqueueRequest does not start a second one. It polls
     * one request and adds its callback to the list for its code. Callbacks accumulate: an earlier
     * callback is called again on later results for the same code, except a web geocoding
     * callback, which removes itself after its own result. A geolocation callback goes first, so
     * its lookup sets the record's location before earlier listeners, such as an open map, redraw.
     */
    public synchronized void processNextRequest() {
        // With an empty queue nothing starts and busy stays false, as handleResponse and
        // notifyFailure left it, so the next enqueueRequest starts at once.
        if (pendingRequests != null && pendingRequests.size() > 0) {
            busy = true;

            startProgress();

            TaskRequest req = pendingRequests.poll();

            // Each code picks a status string and a callback list; an unknown code leaves res at 0
            // and registers no callback.
            int requestCode = req.requestCode;
            Context context = req.context;
            int res = 0;
            switch (requestCode) {
                case 91101: // active calls
                    res = R.string.progress_active_calls;
                    activeCallListeners.add(req.callback);
                    break;
                case 91102: // traffic
                    res = R.string.progress_traffic;
                    trafficListeners.add(req.callback);
                    break;
                case 91103: // arrests
                    res = R.string.progress_arrests;
                    arrestListeners.add(req.callback);
                    break;
                case 91104: // charges
                    res = R.string.progress_charges;
                    chargeListeners.add(req.callback);
                    break;
                case 91105: // shootings
                    res = R.string.progress_shootings;
                    shootingListeners.add(req.callback);
                    break;
                case 91106: // rms reports
                    res = R.string.progress_rms;
                    rmsListeners.add(req.callback);
                    break;
                case 91107: // division contact
                    res = R.string.progress_divisions;
                    divisionListeners.add(req.callback);
                    break;
                case 91108: // geolocation
                    res = R.string.progress_geo;
                    geoListeners.add(0, req.callback);
                    break;
                default:
                    break;
            }
            // The status text reaches every general listener before the task starts.
            updateStatus(resolveString(res, context));

            // A FetchTask gets the URL from req.name, the code and the context; a GeocodeTask gets
            // the code, req.arguments with a Geocoder first, and the context. Both report back
            // through handleResponse or notifyFailure, which is what starts the next request.
            if (req.task instanceof FetchTask) {
                ((FetchTask) req.task).execute(req.name, req.requestCode, req.context);
            } else if (req.task instanceof GeocodeTask) {
                ((GeocodeTask) req.task).execute(req.requestCode, req.arguments, req.context);
            }
        }
    }

    /**
     * Adds to the tail and starts it at once only when no request is running; otherwise the
     * running request's result starts it later. Example: three requests enqueued in a row run one
     * after another, each started from the previous one's handleResponse or notifyFailure.
     */
    public void enqueueRequest(TaskRequest request) {
        pendingRequests.add(request);

        if (!busy) {
            processNextRequest();
        }
    }

    /**
     * Stores the text and passes it to each non-null general listener, on whichever thread called
     * processNextRequest.
     */
    public void updateStatus(String status) {
        statusText = status;
        for (Utils.Callback listener : listeners) {
            if (listener != null) {
                listener.onProgress(status);
            }
        }
    }

    /**
     * Called before each request starts, and sets progress back to View.VISIBLE.
     */
    void startProgress() {
        progress = View.VISIBLE;
        for (Utils.Callback listener : listeners) {
            listener.onStart();
        }
    }
}
