// Stand-in for Flutter's embedding (host program; no rendering, no Dart): the engine, holding the plug-in
// registry and the messenger that carries method calls between the Dart side (here a test or the example)
// and the handlers set on each channel name.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result result) {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(call, result);
            }
        }

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    };
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The messenger to the plug-ins' channels, as the Dart side reaches them. */
    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    /** Detaches every plug-in from this engine. */
    public void destroy() {
        // Only detaches the plug-ins; unlike Flutter's destroy, the engine is not shut down and
        // calls still reach handlers left set.
        plugins.removeAll();
    }
}
