/*
 * Holds a latitude and longitude pair. It is filled either from an Android geocoder Address or
 * from a JSON object with "lat" and "lng" keys. It is Serializable because Incident stores one,
 * and records travel through intent bundles.
 */
package com.norderex.policetracker.incident;

import android.content.Context;
import android.location.Address;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoPoint implements Serializable {

    double latitude;
    double longitude;

    public GeoPoint(Address address) {
        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
        address.getPostalCode();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * If either key is missing or not numeric, the error is logged and any coordinate not yet read
     * stays 0.0.
     */
    public GeoPoint(JSONObject obj, String address, Context context) {
        try {
            this.latitude = obj.getDouble("lat");
            this.longitude = obj.getDouble("lng");
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError(e, "serialaddress json", context);
        }
    }
}
