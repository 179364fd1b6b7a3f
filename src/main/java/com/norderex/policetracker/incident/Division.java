/*
 * Builds a police division entry from JSON, optionally geocodes it during construction, and tags
 * it with the DIVISION kind.
 */
package com.norderex.policetracker.incident;

import android.content.Context;
import android.location.Geocoder;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Division extends Incident implements Serializable {

    public String name;
    public String address;
    public String address2;
    public String phone;

    /**
     * When geocode is false, the geocoder argument is never used. The only other work is building
     * the lookup string.
     */
    public Division(JSONObject divisionObject, Geocoder geocoder, boolean geocode, Context context) {

        try {
            if (divisionObject.has("name")) {
                this.name = divisionObject.getString("name");
            }
            if (divisionObject.has("address")) {
                this.address = divisionObject.getString("address");
            }
            if (divisionObject.has("address2")) {
                this.address2 = divisionObject.getString("address2");
            }
            if (divisionObject.has("phone")) {
                this.phone = divisionObject.getString("phone");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError(e, "division json", context);
        }

        // The lookup string joins address and address2 with a comma and a space. For example, "A"
        // and "B" give "A, B". A missing part appears as the text "null".
        String loc = address + ", " + address2;
        if (geocode) {
            Utils.geoLocate(this, geocoder, loc, context);
        }
        type = Utils.EventKind.DIVISION;
    }
}
