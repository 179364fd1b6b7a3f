/*
 * Builds an offense-report event from a JSON object by copying each present key into a string
 * field, and tags it with the RMS_EVENT kind. Date and time come from the "date1" and "time1"
 * keys. Flags such as family, hate, gang and drug stay as raw strings, not booleans. geocode
 * builds an address from incidentAddress and hands it to Utils.geoLocate.
 */
package com.norderex.policetracker.incident;

import android.content.Context;
import android.location.Geocoder;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RmsEvent extends Incident implements Serializable {

    public String incidentAddress;
    public String offenseIncident;
    public String incidentNumber;
    public String signal;
    public String time;
    public String date;
    public String reportingOfficerBadge;
    public String modusOperandi;
    public String family;
    public String hateCrime;
    public String gang;
    public String drug;

    /**
     * All reads share one try block, so a failure on one key leaves every later field null. The
     * error is logged, and the kind is still set.
     */
    public RmsEvent(JSONObject obj, Context context) {

        try {
            if (obj.has("incident_address")) {
                this.incidentAddress = obj.getString("incident_address");
            }
            if (obj.has("offincident")) {
                this.offenseIncident = obj.getString("offincident");
            }
            if (obj.has("incidentnum")) {
                this.incidentNumber = obj.getString("incidentnum");
            }
            if (obj.has("signal")) {
                this.signal = obj.getString("signal");
            }
            if (obj.has("time1")) {
                this.time = obj.getString("time1");
            }
            if (obj.has("date1")) {
                this.date = obj.getString("date1");
            }
            if (obj.has("ro1badge")) {
                this.reportingOfficerBadge = obj.getString("ro1badge");
            }
            if (obj.has("mo")) {
                this.modusOperandi = obj.getString("mo");
            }
            if (obj.has("family")) {
                this.family = obj.getString("family");
            }
            if (obj.has("hate")) {
                this.hateCrime = obj.getString("hate");
            }
            if (obj.has("gang")) {
                this.gang = obj.getString("gang");
            }
            if (obj.has("drug")) {
                this.drug = obj.getString("drug");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError(e, "rms incident json", context);
        }
        type = Utils.EventKind.RMS_EVENT;
    }

    /**
     * Call this after construction. A missing incidentAddress makes the lookup string begin with
     * "null".
     */
    public void geocode(Geocoder geocoder, Context context) {
        String loc = incidentAddress + ", Dallas, Texas";
        Utils.geoLocate(this, geocoder, loc, context);
    }
}
