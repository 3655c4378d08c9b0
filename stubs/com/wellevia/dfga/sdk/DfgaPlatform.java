/*
 * Replacement for the maker's analytics SDK (not served by any registry; its log server can't be had).
 * uploadEvent records each event on the device, one line an event in the app's log under the tag
 * "DfgaPlatform", and sends nothing to the log domains; getDeviceInfo answers this device's details,
 * with an "ndid" made once and kept; identifyAndroidEmulator works its answer out from the build's
 * properties.
 */
package com.wellevia.dfga.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wellevia.dfga.sdk.bean.EmulatorInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class DfgaPlatform {
    private static final String TAG = "DfgaPlatform";
    private static DfgaPlatform instance;
    private DfgaConfig config;

    public static DfgaPlatform getInstance() {
        if (instance == null) {
            instance = new DfgaPlatform();
        }
        return instance;
    }

    public void initAppInfo(Context context, DfgaConfig config) {
        this.config = config;
        Log.i(TAG, "initAppInfo " + config);
    }

    public void uploadEvent(Context context, int taskId, String event, Map<String, String> params) {
        if (config == null) {
            Log.w(TAG, "uploadEvent before initAppInfo dropped: " + event);
            return;
        }
        Log.i(TAG, "event task=" + taskId + " name=" + event + " params=" + new TreeMap<>(params));
    }

    public HashMap<String, String> getDeviceInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dfga", Context.MODE_PRIVATE);
        if (!prefs.contains("ndid")) {
            prefs.edit().putString("ndid", UUID.randomUUID().toString()).commit();
        }
        HashMap<String, String> info = new HashMap<>();
        info.put("ndid", prefs.getString("ndid", ""));
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        info.put("package", context.getPackageName());
        return info;
    }

    // Answers on the main thread: type 1 with the signs found where the build looks like an emulator's.
    public void identifyAndroidEmulator(Context context, IDfgaCommonCallback<EmulatorInfo> callback) {
        StringBuilder signs = new StringBuilder();
        addSign(signs, "fingerprint", Build.FINGERPRINT, Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator"));
        addSign(signs, "hardware", Build.HARDWARE, Build.HARDWARE.matches("goldfish|ranchu|vbox86"));
        addSign(signs, "product", Build.PRODUCT, Build.PRODUCT.matches(".*(sdk|emulator|vbox).*"));
        addSign(signs, "model", Build.MODEL, Build.MODEL.matches(".*(Emulator|Android SDK built for).*"));
        EmulatorInfo info = new EmulatorInfo(signs.length() > 0 ? 1 : 0, signs.length() > 0 ? signs.toString() : null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(info));
    }

    private static void addSign(StringBuilder signs, String name, String value, boolean found) {
        if (found) {
            signs.append(signs.length() > 0 ? "," : "").append(name).append('=').append(value);
        }
    }

    public void onRestart(Context context) {
        Log.i(TAG, "onRestart");
    }

    public void dispose(Context context) {
        config = null;
        Log.i(TAG, "dispose");
    }
}
