/*
 * Collects the app's static helpers: building open-data query URLs with date windows, formatting
 * dates for those queries and for logs, geocoding incident addresses, sending analytics events
 * through Firebase Analytics, and showing permission and connectivity dialogs. geoLocate asks the
 * device Geocoder first. When that finds nothing, it queues a web geocoding request on
 * DataManager, and the request's callback fills the incident's location later. Every error helper
 * ends in logEvent, which copies a map into a Bundle, and reportCallFailure and logRequestFailure
 * also tell DataManager which request code failed. Permission choices live in a private
 * SharedPreferences file keyed by permission name.
 */
package com.norderex.policetracker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.incident.GeoPoint;
import com.norderex.policetracker.incident.Incident;
import com.norderex.policetracker.incident.TaskRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Lifecycle hooks for a queued task. In geoLocate only onFailure and onResponse do any work.
     */
    public interface Callback {
        void onProgress(String message);
        void onStart();
        void onFinish();
        void onFailure(final String message, final boolean showNoConnection);
        void onResponse(final String result);
    }

    /**
     * Incident categories; geoLocate checks for ARREST before casting an incident to ArrestRecord.
     */
    public enum EventKind {
        ACTIVE_EVENT, ARREST, RMS_EVENT, SHOOTING, DIVISION, TRAFFIC, CHARGE
    }

    /**
     * The context must be an Activity, because the OK handler casts it to request the permission,
     * and the result comes back to that activity's onRequestPermissionsResult with the request
     * code passed here. For a permission other than the two listed, the dialog has no message and
     * OK requests nothing.
     */
    public static void showPermissionRationale(final Context context, String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        switch(permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                alertBuilder.setMessage(R.string.permission_location_info);
                break;
            case Manifest.permission.CALL_PHONE:
                alertBuilder.setMessage(R.string.permission_phone_info);
                break;
        }
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            // Below API 23 permissions are granted at install, so OK only closes the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switch(permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                411);
                        break;
                    case Manifest.permission.CALL_PHONE:
                        ((Activity) context).requestPermissions(
                                new String[]{Manifest.permission.CALL_PHONE}, 53301);
                        break;
                }
            }
        });
        alertBuilder.show();
    }

    /**
     * Only String, Integer and Float values reach the Bundle; Long, Double, Boolean and null
     * values are skipped. For example, {a:"x", b:5, c:5L} logs only a and b.
     */
    public static void logEvent(String event, HashMap<String, Object> data, Context context) {
        Bundle params = new Bundle();
        try {
            Set<Map.Entry<String, Object>> entrySet = data.entrySet();
            for (Map.Entry<String, Object> entries : entrySet) {
                if (entries.getValue() instanceof String) {
                    params.putString(entries.getKey(), (String) entries.getValue());
                } else if (entries.getValue() instanceof Number) {
                    if (entries.getValue() instanceof Integer) {
                        params.putInt(entries.getKey(), (Integer) entries.getValue());
                    } else if (entries.getValue() instanceof Float) {
                        params.putFloat(entries.getKey(), (Float) entries.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /**
     * Produces local wall-clock time with no zone suffix, such as a midnight Calendar giving
     * "...T00:00:00". Locale.US keeps the digits ASCII. A null Calendar gives "".
     */
    public static String formatCalendar(Calendar date) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            try {
                Log.d("UTILS", "date: " + date.toString());
                dateStr = dateFormat.format(date.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dateStr;
    }

    /**
     * Same pattern as formatCalendar, but using the default locale and time zone; a null date
     * gives "".
     */
    public static String formatIsoDate(Date date) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            dateStr = dateFormat.format(date);
        }
        return dateStr;
    }

    /**
     * Month/day/year in the device's time zone, or "" for null.
     */
    public static String formatDate(Date date) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            dateFormat.setTimeZone(TimeZone.getDefault());
            dateStr = dateFormat.format(date);
        }
        return dateStr;
    }

    /**
     * 12-hour clock with the locale's day-half marker, so 13:05 becomes "1:05 PM" in an English
     * locale; null gives "".
     */
    public static String formatTime(Date date) {
        String timeStr = "";
        if (date != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            timeFormat.setTimeZone(TimeZone.getDefault());
            timeStr = timeFormat.format(date);
        }

        return timeStr;
    }

    /**
     * Shifts the instant to UTC before appending a literal Z. On a device at UTC-5, 19:00 local
     * prints as T00:00:00Z on the following day.
     */
    static String formatUtcDate(Date date) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateStr = dateFormat.format(date);
        }
        return dateStr;
    }

    /**
     * Zeroes the hour, minute and second of the passed Date in place, so the caller's object
     * changes. Milliseconds stay but the pattern does not show them, and a null date throws.
     */
    static String formatStartOfDay(Date date) {
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        return formatIsoDate(date);
    }

    /**
     * Returns build and OS fields, the app version when a context is given, and a UTC timestamp.
     * If a step throws, an error event is logged and the map holds only the entries put before the
     * failure.
     */
    public static HashMap<String, Object> getDeviceInfo(Context context) {
        HashMap<String, Object> deviceInfo = new HashMap<>();

        try {
            deviceInfo.put("OS", "ANDROID: " + Build.VERSION.RELEASE);
            deviceInfo.put("MANUFACTURER", Build.MANUFACTURER);
            deviceInfo.put("DEVICE", Build.DEVICE);
            deviceInfo.put("BRAND", Build.BRAND);
            deviceInfo.put("MODEL", Build.MODEL);
            deviceInfo.put("PRODUCT", Build.PRODUCT);
            if (context != null) {
                deviceInfo.put("APP_VERSION", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            }
            deviceInfo.put("TIMESTAMP", formatUtcDate(new GregorianCalendar().getTime()));
        } catch (Exception ex) {
            HashMap<String, Object> error = new HashMap<>();
            if (ex.getMessage() != null) {
                error.put("message", ex.getMessage());
            }
            if (ex.getCause() != null) {
                error.put("cause", ex.getCause().toString());
            }
            // Only the top stack frame is kept.
            error.put("stacktrace", ex.getStackTrace()[0].toString());
            Utils.logEvent("error_gathering_data", error, context);
            ex.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * The device path sets incident.location before this method returns. The web path returns at
     * once, and the location appears only when the queued request answers, or never if it fails.
     */
    public static void geoLocate(Incident incident, Geocoder geocoder, String address, Context context) {
        // A one-slot array lets the anonymous callback below write a result, since captured locals
        // must be effectively final.
        GeoPoint[] result = { null };
        final String cleanedAddress = cleanAddress(address);

        try {
            // Asks for at most one match, which is used as the best one.
            List<Address> addresses = geocoder.getFromLocationName(cleanedAddress, 1);
            if (addresses != null && addresses.size() > 0) {
                result[0] = new GeoPoint(addresses.get(0));
                incident.location = result[0];

                // Every charge whose incidentNumber matches the arrest's, ignoring case, gets the
                // same GeoPoint instance, so later changes to it show in both places. The arrest's
                // number must be non-null; a charge with a null number simply does not match.
                if (incident.type == EventKind.ARREST) {
                    for (int i = 0; i < DataManager.getInstance().charges.size(); i++) {
                        ChargeRecord charge = DataManager.getInstance().charges.get(i);
                        if (((ArrestRecord) incident).incidentNumber
                                .equalsIgnoreCase(charge.incidentNumber)) {
                            charge.location = incident.location;
                        }
                    }
                }

            } else {
                // The device geocoder found nothing (or answered null), so ask the web geocoding
                // service instead
                String gUrl = geocodeUrl() + "/maps/api/geocode/json?address=" +
                        URLEncoder.encode(cleanedAddress, "UTF-8") +
                        "&key=YOUR_GEOCODING_API_KEY";
                // The URL travels as the request's name, and DataManager's queue runs the
                // FetchTask and calls this callback.
                TaskRequest.Builder request = new TaskRequest.Builder();
                request.setTask(new FetchTask());
                request.setCallback(new Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(String message) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(String message, boolean showNoConnection) {
                        // The incident keeps whatever location it had before.
                        DataManager.getInstance().geoListeners.remove(this);
                    }

                    @Override
                    public void onResponse(String response) {
                        // This callback is for its own lookup's response only.
                        DataManager.getInstance().geoListeners.remove(this);
                        // Null and "" both count as empty here and are logged as an info error.
                        if (!TextUtils.isEmpty(response)) {
                            Log.d("UTILS", "response: " + response);
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONArray results = object.getJSONArray("results");
                                // Reads results[0].geometry.location and uses only the first hit.
                                // A missing key throws JSONException, which logs the raw response;
                                // an empty results array logs NO ADDRESS with the cleaned address.
                                if (results.length() > 0) {
                                    JSONObject firstResult = (JSONObject) results.get(0);
                                    JSONObject geometry = firstResult.getJSONObject("geometry");
                                    JSONObject location = geometry.getJSONObject("location");
                                    result[0] = new GeoPoint(location, cleanedAddress, context);
                                    incident.location = result[0];
                                    Log.d("UTILS", "geo result for " + incident.type.toString());
                                    // Same charge propagation as the device path, done on whatever
                                    // thread delivers the response.
                                    if (incident.type == EventKind.ARREST) {
                                        for (int i = 0; i < DataManager.getInstance().charges.size(); i++) {
                                            ChargeRecord charge = DataManager.getInstance().charges.get(i);
                                            if (((ArrestRecord) incident).incidentNumber
                                                    .equalsIgnoreCase(charge.incidentNumber)) {
                                                Log.d("UTILS", "geo result arrest matched charge");
                                                charge.location = incident.location;
                                            }
                                        }
                                    }
                                } else {
                                    Log.d("TEST", "NO ADDRESS: " + cleanedAddress);
                                    logInfoError("Utils.geoLocate", "NO ADDRESS: " + cleanedAddress, context);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                logError(ex, response, context);
                            }
                        } else {
                            logInfoError("Utils.geoLocate", "empty response", context);
                        }
                    }
                });
                request.setName(gUrl);
                request.setRequestCode(91108);
                TaskRequest taskReq = request.build();
                // Returns without waiting; the callback above runs later.
                DataManager.getInstance().enqueueRequest(taskReq);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            logError(ex, cleanedAddress, context);
        }
    }

    /**
     * Returns false when the service is unavailable or there is no active network. Returns true
     * while a network is still connecting as well as when it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The patterns have no regex metacharacters, so each one matches literally. "NB Central Expy /
     * Main St" becomes "Central Expy & Main St". Only the all-caps and capitalised direction
     * prefixes are removed, and a null address throws.
     */
    static String cleanAddress(String address) {
        return address.replaceAll("/", "&")
                .replaceAll("NB ", "")
                .replaceAll("SB ", "")
                .replaceAll("WB ", "")
                .replaceAll("EB ", "")
                .replaceAll("Nb ", "")
                .replaceAll("Sb ", "")
                .replaceAll("Wb ", "")
                .replaceAll("Eb ", "");
    }

    /**
     * Gives local midnight shifted by the given number of days, formatted by formatCalendar.
     * Calendar is lenient, so day 31 plus 2 rolls over to the 2nd of the next month, and -2 on the
     * 1st goes back into the previous month.
     */
    static String getDateOffset(int days) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) + days);
        return formatCalendar(now);
    }

    /**
     * The open-data and web geocoding servers; the system properties point the app at others, such
     * as a local stand-in on this machine.
     */
    static String openDataUrl() {
        return System.getProperty("policetracker.opendata.url", "https://www.dallasopendata.com");
    }

    static String geocodeUrl() {
        return System.getProperty("policetracker.geocode.url", "https://maps.googleapis.com");
    }

    /**
     * Newest incidents first; %20 encodes the space in "time DESC".
     */
    public static String getIncidentsUrl() {
        return openDataUrl() + "/resource/9fxf-t2tr.json" +
                "?$$app_token=YOUR_APP_TOKEN&$order=time%20DESC";
    }

    /**
     * %27 and %25 encode the quote and percent sign, so the filter is nature_of_call like
     * '%Accident%'.
     */
    public static String getAccidentsUrl() {
        return openDataUrl() + "/resource/9fxf-t2tr.json" +
                "?$$app_token=YOUR_APP_TOKEN&$where=nature_of_call%20like%20%27%25Accident%25%27";
    }

    /**
     * The window runs from local midnight two days ago to local midnight two days ahead, with
     * quoted bounds in the form yyyy-MM-ddT00:00:00.
     */
    public static String getArrestsUrl() {
        String arrestsDatasetId = "sdr7-6v3j";

        String dateFilter = "?$where=ararrestdate%20between%20%27" + getDateOffset(-2) +
                "%27%20and%20%27" + getDateOffset(2) + "%27";
        String token = "&$$app_token=YOUR_APP_TOKEN";

        return openDataUrl() + "/resource/" + arrestsDatasetId + ".json" +
                dateFilter + token;
    }

    /**
     * Same form as getArrestsUrl, but the window starts three days back.
     */
    public static String getArrestDateUrl() {
        String dateDatasetId = "9u3q-af6p";

        String dateFilter = "?$where=arrestdate%20between%20%27" + getDateOffset(-3) +
                "%27%20and%20%27" + getDateOffset(2) + "%27";
        String token = "&$$app_token=YOUR_APP_TOKEN";

        return openDataUrl() + "/resource/" + dateDatasetId + ".json" +
                dateFilter + token;
    }

    public static String getLatestOrdersUrl() {
        Calendar now = new GregorianCalendar();
        now.set(Calendar.YEAR, now.get(Calendar.YEAR) - 1);
        formatStartOfDay(now.getTime());

        String dateFilter = "?$order=date%20DESC&";
        String token = "$$app_token=YOUR_APP_TOKEN";

        // Rows come newest first by date, and the query has no where clause.
        return openDataUrl() + "/resource/s3jz-d6pf.json" + dateFilter + token;
    }

    /**
     * Adds title, message and location to the device info. A null message or location is dropped
     * by logEvent, because only non-null strings are copied.
     */
    public static void logErrorReport(String error, String message, String location, Context context) {
        HashMap<String, Object> errorInfo = getDeviceInfo(context);
        errorInfo.put("title", error);
        errorInfo.put("message", message);
        errorInfo.put("location", location);
        logEvent("Error", errorInfo, context);
    }

    /**
     * The exception must be non-null, because its message is read twice.
     */
    static void reportCallFailure(Exception ex, String fullUrl, int requestCode,
                                  boolean showNoConnection, Context context) {

        HashMap<String, Object> errorData = new HashMap<>();
        errorData.put("exception", ex.getMessage());
        // URLs of 100 characters or more are left out of the event.
        if (fullUrl.length() < 100) {
            errorData.put("url", fullUrl);
        }
        logEvent("call_failed", errorData, context);
        // Lets DataManager report the failure for this request code, passing on whether to show
        // the no-connection dialog.
        DataManager.getInstance().notifyFailure(requestCode, ex.getMessage(), showNoConnection);
    }

    /**
     * The exception may be null. The info argument is stored either way.
     */
    public static void logError(Exception ex, String info, Context context) {
        HashMap<String, Object> errorData = new HashMap<>();
        if (ex != null && ex.getMessage() != null) {
            errorData.put("exception", ex.getMessage());

        }
        // A null info is dropped by logEvent even though it is put here.
        errorData.put("info", info);
        logEvent("call_failed", errorData, context);
    }

    /**
     * Like reportCallFailure, but it adds device info and always includes the full URL.
     */
    static void logRequestFailure(Exception ex, String fullUrl, Context context, int requestCode, boolean showNoConnection) {
        HashMap<String, Object> errorData = getDeviceInfo(context);
        errorData.put("exception", ex.getMessage());
        errorData.put("url", fullUrl);
        logEvent("call_failed", errorData, context);
        DataManager.getInstance().notifyFailure(requestCode, ex.getMessage(), showNoConnection);
    }

    public static void logInfoError(String source, String msg, Context context) {
        HashMap<String, Object> info = new HashMap<>();
        // The source argument is not part of the logged event.
        info.put("info", msg);
        logEvent("call_failed", info, context);
    }

    /**
     * Uses apply, so the write happens in the background; a getPermissionPref call right after
     * still sees the new value from memory.
     */
    public static void setPermissionPref(Context context, String permission, boolean value) {
        context.getSharedPreferences("permissionsPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(permission, value)
                .apply();
    }

    public static boolean getPermissionPref(Context context, String permission) {
        SharedPreferences pref = context.getSharedPreferences("permissionsPrefs", Context.MODE_PRIVATE);
        // A permission never stored reads as true, so only an explicit setPermissionPref(false)
        // turns it off.
        return pref.getBoolean(permission, true);
    }

    /**
     * The dialog is posted to the main looper so background callbacks can call this method. The
     * same listener serves Retry and Cancel and tells them apart by its which argument.
     */
    public static void showNoConnection(final Context context,
                                        final DialogInterface.OnClickListener listener) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setTitle(R.string.error_internet_title);
                alertBuilder.setMessage(R.string.error_internet_message);
                alertBuilder.setPositiveButton(R.string.retry, listener);
                alertBuilder.setNegativeButton(R.string.cancel, listener);
                alertBuilder.setCancelable(false);
                alertBuilder.show();
            }
        });
        // Logged at once on the caller's thread, before the posted dialog appears.
        Utils.logEvent("no_connection", getDeviceInfo(context), context);
    }

    public static boolean hasCallPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For a permission other than the two listed, the placeholder gets "".
     */
    public static void showPermissionDenied(final Context context, String permission) {
        AlertDialog.Builder denyBuilder = new AlertDialog.Builder(context);

        String rationaleTarget = "";
        switch(permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                rationaleTarget = context.getString(R.string.location);
                break;
            case Manifest.permission.CALL_PHONE:
                rationaleTarget = context.getString(R.string.phone);
                break;
        }

        denyBuilder.setMessage(context.getString(R.string.must_grant_manually, rationaleTarget));
        denyBuilder.setCancelable(false);
        denyBuilder.setPositiveButton(R.string.show_me, (dialog, which) -> {
            Intent intent = new Intent();
            // This action string is the system one for the app-details settings screen, and the
            // package: URI picks this app.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        });
        denyBuilder.setNegativeButton(R.string.nevermind, (dialog, which) -> dialog.dismiss());
        denyBuilder.show();
    }

}
