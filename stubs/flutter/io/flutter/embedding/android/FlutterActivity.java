// Stand-in for Flutter's embedding (host program; no rendering, no Dart): the activity that hosts a Flutter
// engine. onCreate creates the engine, registers the app's plug-ins through the app's
// io.flutter.plugins.GeneratedPluginRegistrant and attaches this activity to the ActivityAware ones;
// onDestroy detaches it and destroys the engine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this);
    }

    /** Registers the plug-ins the app lists in its generated registrant, if it has one. */
    public void configureFlutterEngine(FlutterEngine engine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, engine);
        } catch (ReflectiveOperationException e) {
            Log.e("FlutterActivity", "No plug-ins registered", e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        if (isChangingConfigurations()) {
            flutterEngine.getPlugins().detachFromActivityForConfigChanges();
        } else {
            flutterEngine.getPlugins().detachFromActivity();
        }
        flutterEngine.destroy();
        super.onDestroy();
    }
}
