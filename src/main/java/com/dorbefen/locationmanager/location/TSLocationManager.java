/*
 * Reads whether the GPS and network location providers are enabled from the system LocationManager
 * and returns them as JSON. Each getInstance call builds a new wrapper, so every query reads the
 * providers' state at that moment.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.LocationManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

// The state of the device's location providers.
public class TSLocationManager {
    private final LocationManager locationManager;

    private TSLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static TSLocationManager getInstance(Context context) {
        return new TSLocationManager(context);
    }

    public JSONObject getCurrentLocationProvider() {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The enabled key is gps OR network, so GPS off with network on gives enabled true, gps
        // false, network true.
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("enabled", gps || network);
        state.put("gps", gps);
        state.put("network", network);
        return new JSONObject(state);
    }
}
