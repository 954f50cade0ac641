// Stand-in for Flutter's embedding (host program; no rendering, no Dart): gives an ActivityAware plug-in its
// host activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
