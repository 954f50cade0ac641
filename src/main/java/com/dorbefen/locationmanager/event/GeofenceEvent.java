/*
 * Turns a Play services geofencing event into the stored geofence, the location and a word for the
 * action. As a side effect it attaches the geofence identifier, the action and the extras to that
 * location. As a result, the location's toJson and any persisted copy made afterwards carry a
 * "geofence" object.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

// A transition of a stored geofence; its location records the geofence and the action.
public class GeofenceEvent {
    private final TSGeofence geofence;
    private final TSLocation location;
    private final String action;

    public GeofenceEvent(GeofencingEvent event, TSGeofence geofence, TSLocation location) {
        this.geofence = geofence;
        this.location = location;
        // Only ENTER and EXIT are mapped directly, so every other transition code becomes "DWELL".
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER: action = "ENTER"; break;
            case Geofence.GEOFENCE_TRANSITION_EXIT: action = "EXIT"; break;
            default: action = "DWELL";
        }
        // The LinkedHashMap keeps the JSON keys in the order identifier, action, extras.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("identifier", geofence.getIdentifier());
        info.put("action", action);
        info.put("extras", geofence.getExtras());
        // This changes the TSLocation passed in, so it must happen before that location is
        // serialized or persisted.
        location.setGeofence(new JSONObject(info));
    }

    public TSGeofence getGeofence() { return geofence; }

    public TSLocation getLocation() { return location; }

    public String getAction() { return action; }
}
