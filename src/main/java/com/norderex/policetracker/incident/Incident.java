/*
 * Base type for every record kind: a kind tag plus an optional location, which the activities
 * check for null before mapping.
 */
package com.norderex.policetracker.incident;

import com.norderex.policetracker.Utils;

import java.io.Serializable;

public class Incident implements Serializable {

    public Utils.EventKind type;
    public GeoPoint location;
}
