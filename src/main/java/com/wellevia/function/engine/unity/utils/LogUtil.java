package com.wellevia.function.engine.unity.utils;

import android.util.Log;

/**
 * Debug lines are written only once setDebug has been called; errors always.
 */
public class LogUtil {
    private static boolean debug;

    public static void setDebug() {
        debug = true;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
