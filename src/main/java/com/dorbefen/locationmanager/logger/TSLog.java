/*
 * Logs to logcat under one tag and offers static helpers that only build strings: header frames a
 * title between two ruled lines, boxRow prefixes a row, and warn and error add a level label. The
 * helpers log nothing themselves; their results go to logger.
 */
package com.dorbefen.locationmanager.logger;

import android.util.Log;

// The library's log: a logger writing to logcat, and helpers that format boxed messages.
public class TSLog {
    private static final String TAG = "locationmanager";
    private static final String LINE = "+------------------------------------------------------------";

    public static final Logger logger = new Logger();

    public static String header(String title) {
        // A title T yields a newline, the rule, "| T", the rule and a final newline.
        return "\n" + LINE + "\n| " + title + "\n" + LINE + "\n";
    }

    public static String boxRow(String text) {
        return "| " + text + "\n";
    }

    public static String warn(String message) {
        return "[warn] " + message;
    }

    public static String error(String message) {
        return "[error] " + message;
    }

    public static class Logger {
        public void debug(String message) { Log.d(TAG, message); }
        public void info(String message) { Log.i(TAG, message); }
        public void warn(String message) { Log.w(TAG, message); }
        public void error(String message) { Log.e(TAG, message); }
    }
}
