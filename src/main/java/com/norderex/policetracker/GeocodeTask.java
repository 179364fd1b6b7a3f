/*
 * Geocodes every record in DataManager's active, traffic, RMS, shooting and arrest lists on a
 * background thread, then reports the end through handleResponse with an empty response so the
 * geolocation callbacks run and the queue moves on. The lists are the singleton's own, so records
 * change in place and no new list is built.
 */
package com.norderex.policetracker;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.norderex.policetracker.incident.ActiveEvent;
import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.incident.RmsEvent;
import com.norderex.policetracker.incident.ShootingIncident;

import java.util.ArrayList;

public class GeocodeTask extends AsyncTask<Object, Void, Object> {

    @Override
    protected Object doInBackground(Object[] params) {
        // params hold the request code, an Object array whose first item is the Geocoder, and an
        // optional Context.
        int requestCode = (int) params[0];

        Object[] additionalArguments = (Object[]) params[1];

        Context context = null;
        if (params.length > 2) {
            context = (Context) params[2];
        }

        Geocoder coder = (Geocoder) additionalArguments[0];

        Log.d("TEST", "GeoLocation in progress");

        // The lists run in this order; charges and divisions are not geocoded. Each getter reads
        // the singleton field again, so every pass checks the size of the current list.
        for (int i = 0; i < getActiveCalls().size(); i++) {
            getActiveCalls().get(i).geocode(coder, context);
        }

        for (int i = 0; i < getTrafficCalls().size(); i++) {
            getTrafficCalls().get(i).geocode(coder, context);
        }

        for (int i = 0; i < getRmsReports().size(); i++) {
            getRmsReports().get(i).geocode(coder, context);
        }

        for (int i = 0; i < getShootings().size(); i++) {
            getShootings().get(i).geocode(coder, context);
        }

        for (int i = 0; i < getArrests().size(); i++) {
            getArrests().get(i).geocode(coder, context);
        }

        DataManager.getInstance().handleResponse(requestCode, "", context);

        return params;
    }

    /**
     * Results go out through handleResponse inside doInBackground, so nothing is left to do on the
     * main thread.
     */
    @Override
    protected void onPostExecute(Object params) {
    }

    ArrayList<ActiveEvent> getActiveCalls() {
        return DataManager.getInstance().activeCalls;
    }

    ArrayList<ActiveEvent> getTrafficCalls() {
        return DataManager.getInstance().trafficCalls;
    }

    ArrayList<RmsEvent> getRmsReports() {
        return DataManager.getInstance().rmsReports;
    }

    ArrayList<ShootingIncident> getShootings() {
        return DataManager.getInstance().shootings;
    }

    ArrayList<ArrestRecord> getArrests() {
        return DataManager.getInstance().arrests;
    }
}
