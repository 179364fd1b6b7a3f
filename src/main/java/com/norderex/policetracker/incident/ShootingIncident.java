/*
 * Parses a shooting record from JSON into string fields, tags it with the SHOOTING kind, and can
 * geocode it from its location text. Parsing and geocoding are separate steps, so geocode uses
 * whatever locationText the constructor left, which may be null.
 */
package com.norderex.policetracker.incident;

import android.content.Context;
import android.location.Geocoder;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shooting record parsed from JSON; absent keys leave fields null. The "location" key is stored in
 * locationText because location is the inherited GeoPoint.
 */
public class ShootingIncident extends Incident implements Serializable {
    public String date;
    public String caseNumber;
    public String suspects;
    public String weapon;
    public String locationText;
    public String outcome;
    public String summaryUrl;

    /**
     * One try block covers every key. A getString failure leaves the remaining fields null and
     * logs the error, and the kind is still set.
     */
    public ShootingIncident(JSONObject obj, Context context) {
        try {
            if (obj.has("date")) {
                this.date = obj.getString("date");
            }
            if (obj.has("case")) {
                this.caseNumber = obj.getString("case");
            }
            if (obj.has("suspect_s")) {
                this.suspects = obj.getString("suspect_s");
            }
            if (obj.has("suspect_weapon")) {
                this.weapon = obj.getString("suspect_weapon");
            }
            if (obj.has("location")) {
                this.locationText = obj.getString("location");
            }
            if (obj.has("suspect_deceased_injured_or_shoot_and_miss")) {
                this.outcome = obj.getString("suspect_deceased_injured_or_shoot_and_miss");
            }
            if (obj.has("summary_url")) {
                this.summaryUrl = obj.getString("summary_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError(e, "shooting incident json", context);
        }
        type = Utils.EventKind.SHOOTING;
    }

    /**
     * Appends a fixed city and state to locationText and hands the result, with this record, to
     * Utils.geoLocate. For example, "Elm St" becomes "Elm St, Dallas, Texas".
     */
    public void geocode(Geocoder geocoder, Context context) {
        String loc = locationText + ", Dallas, Texas";
        Utils.geoLocate(this, geocoder, loc, context);
    }
}
