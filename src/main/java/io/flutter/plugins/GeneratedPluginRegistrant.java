/*
 * Adds the app's one plug-in to the Flutter engine's plugin registry.
 */
package io.flutter.plugins;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plug-ins with the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new br.com.lanrilio.driver.gsurf.GsurfPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin gsurf, br.com.lanrilio.driver.gsurf.GsurfPlugin", e);
        }
    }
}
