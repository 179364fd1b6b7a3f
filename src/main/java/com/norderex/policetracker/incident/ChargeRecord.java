/*
 * Builds a charge record from a JSON object by copying each present key into a string field, and
 * tags it with the CHARGE kind. It has no geocode method, so its inherited location is set only if
 * other code assigns it. ArrestActivity links charges to an arrest through incidentNumber.
 */
package com.norderex.policetracker.incident;

import android.content.Context;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeRecord extends Incident implements Serializable {

    public String chargeDescription;
    public String arrestDate;
    public String bookingDate;
    public String premise;
    public String incidentNumber;
    public String statute;

    /**
     * A getString failure stops reading the later keys. The error is logged under the same label
     * that arrest records use.
     */
    public ChargeRecord(JSONObject obj, Context context) {
        try {
            if (obj.has("chargedesc")) {
                this.chargeDescription = obj.getString("chargedesc");
            }
            if (obj.has("arrestdate")) {
                this.arrestDate = obj.getString("arrestdate");
            }
            if (obj.has("arbkdate")) {
                this.bookingDate = obj.getString("arbkdate");
            }
            if (obj.has("arlpremise")) {
                this.premise = obj.getString("arlpremise");
            }
            if (obj.has("incidentnum")) {
                this.incidentNumber = obj.getString("incidentnum");
            }
            if (obj.has("statute")) {
                this.statute = obj.getString("statute");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError(e, "arrest record json", context);
        }
        type = Utils.EventKind.CHARGE;
    }
}
