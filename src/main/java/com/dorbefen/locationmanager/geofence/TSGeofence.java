/*
 * Keeps a geofence's identifier and extras in final fields. GeofenceDAO builds it and
 * GeofenceEvent copies it into a location.
 */
package com.dorbefen.locationmanager.geofence;

import org.json.JSONObject;

// A geofence of the geofence store.
public class TSGeofence {
    private final String identifier;
    private final JSONObject extras;

    public TSGeofence(String identifier, JSONObject extras) {
        this.identifier = identifier;
        this.extras = extras;
    }

    public String getIdentifier() { return identifier; }

    public JSONObject getExtras() { return extras; }
}
