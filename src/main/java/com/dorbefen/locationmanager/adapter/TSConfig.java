package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONException;
import org.json.JSONObject;

// The library's configuration, kept in the app's settings.
public class TSConfig {
    private final SharedPreferences prefs;

    private TSConfig(Context context) {
        // Same file name as the app's default shared preferences, so keys the app sets there are
        // read here.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static TSConfig getInstance(Context context) {
        return new TSConfig(context);
    }

    public float getOdometer() { return prefs.getFloat("odometer", 0f); }

    public boolean getIsMoving() { return prefs.getBoolean("isMoving", false); }

    // 0: none kept, -1: no limit
    public int getMaxRecordsToPersist() { return prefs.getInt("maxRecordsToPersist", -1); }

    // days a persisted location is kept; 0: none kept, -1: no limit
    public int getMaxDaysToPersist() { return prefs.getInt("maxDaysToPersist", 1); }

    public boolean getPersist() { return prefs.getBoolean("persist", true); }

    public boolean getAutoSync() { return prefs.getBoolean("autoSync", true); }

    /**
     * "" means no URL; sync then fails at once.
     */
    public String getUrl() { return prefs.getString("url", ""); }

    // HTTP params sent with each sync and handed with each persisted location.
    public JSONObject getParams() {
        // Parsed afresh each call, so callers may add keys without changing the stored value.
        // Missing or malformed params give an empty object.
        try {
            return new JSONObject(prefs.getString("params", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The location is not looked at; only the persist flag decides.
     */
    public boolean shouldPersist(TSLocation location) {
        return getPersist();
    }
}
