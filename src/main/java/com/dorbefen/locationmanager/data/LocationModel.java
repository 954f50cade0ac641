/*
 * Pairs a stored row's id, which is used to delete the row after a sync, with its parsed JSON.
 */
package com.dorbefen.locationmanager.data;

import org.json.JSONObject;

// A location record of the location store.
public class LocationModel {
    private final long id;
    private final JSONObject json;

    public LocationModel(long id, JSONObject json) {
        this.id = id;
        this.json = json;
    }

    public long getId() { return id; }

    public JSONObject getJson() { return json; }
}
