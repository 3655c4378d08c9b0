/*
 * The flag is static, so one setDebug call affects every caller in the process. It starts false,
 * so debug lines are dropped until it is enabled.
 */
package com.wellevia.function.engine.unity.utils;

import android.util.Log;

/**
 * Debug lines are written only while debug is set; errors always.
 */
public class LogUtil {
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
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
