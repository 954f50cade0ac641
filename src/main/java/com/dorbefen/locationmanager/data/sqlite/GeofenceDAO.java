/*
 * Reads stored geofences by identifier and turns the row's identifier and extras into a
 * TSGeofence. It works over the shared DatabaseHelper.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.dorbefen.locationmanager.geofence.TSGeofence;

import org.json.JSONException;
import org.json.JSONObject;

// The geofence store (table geofences).
public class GeofenceDAO {
    private final DatabaseHelper db;

    private GeofenceDAO(Context context) {
        db = DatabaseHelper.getInstance(context);
    }

    public static GeofenceDAO getInstance(Context context) {
        return new GeofenceDAO(context);
    }

    // The stored geofence with this identifier, or null.
    public TSGeofence find(String identifier) {
        try (Cursor c = db.getReadableDatabase().query("geofences", new String[]{"identifier", "extras"},
                "identifier = ?", new String[]{identifier}, null, null, null)) {
            // An unknown identifier gives null instead of an exception.
            if (!c.moveToFirst()) {
                return null;
            }
            // A NULL extras column becomes an empty object, so getExtras on the result is never
            // null.
            JSONObject extras = c.isNull(1) ? new JSONObject() : new JSONObject(c.getString(1));
            return new TSGeofence(c.getString(0), extras);
        } catch (JSONException e) {
            // Extras that are not valid JSON make the lookup throw instead of returning a geofence
            // with part of its data.
            throw new IllegalStateException(e);
        }
    }
}
