/*
 * Builds an arrest record from a JSON object whose keys differ from the field names, such as
 * "arresteename", "arladdress" and "incidentnum", and tags it with the ARREST kind. A key is
 * copied only when present, so absent keys leave their fields null. Every value is kept as a
 * string, including age, height and weight. The record reaches ArrestActivity through an intent
 * bundle, which is why it is Serializable.
 */
package com.norderex.policetracker.incident;

import android.content.Context;
import android.location.Geocoder;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrestRecord extends Incident implements Serializable{

    public String age;
    public String name;
    public String address;
    public String race;
    public String hair;
    public String eyes;
    public String height;
    public String weight;
    public String sex;
    public String incidentNumber;
    public String arrestDate;
    public String arrestTime;
    public String drugRelated;
    public String drugType;

    /**
     * All keys are read inside one try block. A getString failure skips the remaining keys and
     * logs the error with the context. The kind is still set afterwards.
     */
    public ArrestRecord(JSONObject obj, Context context) {


        try {
            if (obj.has("age")) {
                this.age = obj.getString("age");
            }
            if (obj.has("arresteename")) {
                this.name = obj.getString("arresteename");
            }
            if (obj.has("ararrestdate")) {
                this.arrestDate = obj.getString("ararrestdate");
            }
            if (obj.has("ararresttime")) {
                this.arrestTime = obj.getString("ararresttime");
            }
            if (obj.has("drugrelated")) {
                this.drugRelated = obj.getString("drugrelated");
            }
            if (obj.has("drugtype")) {
                this.drugType = obj.getString("drugtype");
            }
            if (obj.has("arladdress")) {
                this.address = obj.getString("arladdress");
            }
            if (obj.has("race")) {
                this.race = obj.getString("race");
            }
            if (obj.has("hair")) {
                this.hair = obj.getString("hair");
            }
            if (obj.has("eyes")) {
                this.eyes = obj.getString("eyes");
            }
            if (obj.has("height")) {
                this.height = obj.getString("height");
            }
            if (obj.has("weight")) {
                this.weight = obj.getString("weight");
            }
            if (obj.has("sex")) {
                this.sex = obj.getString("sex");
            }
            if (obj.has("incidentnum")) {
                this.incidentNumber = obj.getString("incidentnum");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError(e, "arrest record json", context);
        }
        type = Utils.EventKind.ARREST;
    }

    /**
     * Appends a fixed city and state to the address. When address is null, the string begins with
     * "null". The result goes to Utils.geoLocate together with this record.
     */
    public void geocode(Geocoder geocoder, Context context) {
        String loc = address + ", Dallas, Texas";
        Utils.geoLocate(this, geocoder, loc, context);
    }
}
