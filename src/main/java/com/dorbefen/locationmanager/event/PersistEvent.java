package com.dorbefen.locationmanager.event;

import android.content.Context;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;

// Hands a location to persist, with the configured params, to the app's PersistEvent subscriber.
public class PersistEvent {
    private final TSLocation location;
    private final JSONObject params;

    /**
     * The context is not kept. params is held as passed, so later changes to that object show
     * here.
     */
    public PersistEvent(Context context, TSLocation location, JSONObject params) {
        this.location = location;
        this.params = params;
    }

    public TSLocation getLocation() { return location; }

    public JSONObject getParams() { return params; }
}
