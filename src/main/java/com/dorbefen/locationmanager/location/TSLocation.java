/*
 * Wraps an Android Location with the detected activity and, optionally, the provider state and a
 * geofence, and serializes them as the library's location JSON. When the object is built, it
 * copies the motion flag and odometer from TSConfig, so later changes to those settings do not
 * reach it. The geofence alone can change after construction, through setGeofence. Each toJson
 * call builds a new object from the current fields.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.google.android.gms.location.DetectedActivity;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// A location as the library records it: coordinates, motion state, activity, provider state and geofence.
public class TSLocation {
    /**
     * Each instance gets its own random uuid, so two wrappers of the same Location serialize with
     * different ids.
     */
    private final String uuid = UUID.randomUUID().toString();
    private final Location location;
    private final DetectedActivity activity;
    private final JSONObject provider;
    private final boolean isMoving;
    private final float odometer;
    /**
     * Only this field can change. It stays null unless GeofenceEvent sets it.
     */
    private JSONObject geofence;

    public TSLocation(Context context, Location location, DetectedActivity activity) {
        // Without provider state, the "provider" key is left out of the JSON.
        this(context, location, activity, null);
    }

    public TSLocation(Context context, Location location, DetectedActivity activity, JSONObject provider) {
        TSConfig config = TSConfig.getInstance(context);
        this.location = location;
        this.activity = activity;
        this.provider = provider;
        // These are read once here. A later change to isMoving or the odometer only shows in
        // locations built after it.
        this.isMoving = config.getIsMoving();
        this.odometer = config.getOdometer();
    }

    public void setGeofence(JSONObject geofence) {
        this.geofence = geofence;
    }

    public JSONObject toJson() {
        Map<String, Object> coords = new LinkedHashMap<>();
        coords.put("latitude", location.getLatitude());
        coords.put("longitude", location.getLongitude());
        coords.put("accuracy", location.getAccuracy());
        coords.put("speed", location.getSpeed());
        // The bearing is written under the key "heading".
        coords.put("heading", location.getBearing());
        coords.put("altitude", location.getAltitude());
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("uuid", uuid);
        // This is the fix time from Location.getTime, in epoch milliseconds, not the time the
        // wrapper was built.
        json.put("timestamp", location.getTime());
        json.put("is_moving", isMoving);
        json.put("odometer", odometer);
        json.put("coords", coords);
        Map<String, Object> act = new LinkedHashMap<>();
        // type is the integer DetectedActivity code, not a name.
        act.put("type", activity.getType());
        act.put("confidence", activity.getConfidence());
        json.put("activity", act);
        if (provider != null) {
            json.put("provider", provider);
        }
        // The key is present only after setGeofence has run with a non-null object.
        if (geofence != null) {
            json.put("geofence", geofence);
        }
        return new JSONObject(json);
    }
}
