// Stand-in for Flutter's embedding (host program; no rendering, no Dart): io.flutter.Log, which logs through
// android.util.Log.
package io.flutter;

public final class Log {
    private Log() {}

    public static void d(String tag, String message) { android.util.Log.d(tag, message); }

    public static void i(String tag, String message) { android.util.Log.i(tag, message); }

    public static void e(String tag, String message) { android.util.Log.e(tag, message); }

    public static void e(String tag, String message, Throwable error) { android.util.Log.e(tag, message, error); }
}
