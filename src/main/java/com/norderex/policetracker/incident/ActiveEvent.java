/*
 * Builds an active-event record from a JSON object by copying each known key into a string field,
 * then tags the record with the ACTIVE_EVENT kind. Keys missing from the object leave their fields
 * null. geocode runs as a separate step: it combines the block and location text into an address
 * string and passes that string, with the record itself, to Utils.geoLocate.
 */
package com.norderex.policetracker.incident;

import android.content.Context;
import android.location.Geocoder;
import android.text.TextUtils;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveEvent extends Incident implements Serializable {

    public String beat;
    public String block;
    public String date;
    public String time;
    public String division;
    public String incidentNumber;
    public String locationText;
    public String natureOfCall;
    public String priority;
    public String reportingArea;
    public String status;
    public String unitNumber;

    /**
     * Every read sits in one try block. If one getString throws, the fields after it stay null and
     * the fields before it keep their values. The error is logged with the given context, and
     * construction still finishes.
     */
    public ActiveEvent(JSONObject obj, Context context) {
        try {
            if (obj.has("beat")) {
                this.beat = obj.getString("beat");
            }
            if (obj.has("block")) {
                this.block = obj.getString("block");
            }
            obj.has("date_time");
            if (obj.has("date")) {
                this.date = obj.getString("date");
            }
            if (obj.has("time")) {
                this.time = obj.getString("time");
            }
            if (obj.has("division")) {
                this.division = obj.getString("division");
            }
            if (obj.has("incident_number")) {
                this.incidentNumber = obj.getString("incident_number");
            }
            // The "location" key goes to locationText because location is the inherited GeoPoint
            // field.
            if (obj.has("location")) {
                this.locationText = obj.getString("location");
            }
            if (obj.has("nature_of_call")) {
                this.natureOfCall = obj.getString("nature_of_call");
            }
            if (obj.has("priority")) {
                this.priority = obj.getString("priority");
            }
            if (obj.has("reporting_area")) {
                this.reportingArea = obj.getString("reporting_area");
            }
            if (obj.has("status")) {
                this.status = obj.getString("status");
            }
            if (obj.has("unit_number")) {
                this.unitNumber = obj.getString("unit_number");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError(e, "activeEvent json", context);
        }
        // This runs after the try block, so the kind is set even when parsing failed partway.
        type = Utils.EventKind.ACTIVE_EVENT;
    }

    /**
     * Call this after construction, because it reads block and locationText. The geocoder and
     * context pass straight through to Utils.geoLocate, together with this record.
     */
    public void geocode(Geocoder geocoder, Context context) {
        // Block is prefixed only when it is non-empty. For example, block "1200" and location
        // "Main St" give "1200 Main St, Dallas, Texas". A null locationText is concatenated as the
        // text "null".
        String loc = TextUtils.isEmpty(block) ? locationText + ", Dallas, Texas" : block + " " + locationText + ", Dallas, Texas";
        Utils.geoLocate(this, geocoder, loc, context);
    }
}
