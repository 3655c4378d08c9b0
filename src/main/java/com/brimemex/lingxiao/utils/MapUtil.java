/*
 * Reads typed values out of a String-to-Object map and returns a caller default when the key is
 * absent. The int, float, boolean and map readers also catch any failure, such as a null map, a
 * null value or a value of another type, log it under one tag and fall back to the default. The
 * string readers catch nothing, so a null map throws from them.
 */
package com.brimemex.lingxiao.utils;

import android.util.Log;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MapUtil {

	private static void LogInfo(String msg) {
		Log.i("appdev_android_log", msg);
	}

	public static int getInt(Map<String, Object> paramMap, String key,
			int defaultValue) {
		try {
			if (!paramMap.containsKey(key)) {
				return defaultValue;
			}

			// Only an Integer value passes; a Long or String throws ClassCastException, and a
			// present null throws on unboxing, both ending in defaultValue.
			return (Integer) paramMap.get(key);
		} catch (Exception e) {
			LogInfo("getInt error: " + e.getMessage()
					+ Log.getStackTraceString(e));
			return defaultValue;
		}
	}

	public static int getInt(Map<String, Object> paramMap, String key) {
		return getInt(paramMap, key, 0);
	}

	public static float getFloat(Map<String, Object> paramMap, String key,
			float defaultValue) {

		try {
			if (!paramMap.containsKey(key)) {
				return defaultValue;
			}
			// Values must be BigDecimal; a Double or Integer stored under the key fails the cast
			// and yields defaultValue.
			BigDecimal b = (BigDecimal) paramMap.get(key);
			return b.floatValue();
		} catch (Exception e) {
			LogInfo("getFloat error: " + e.getMessage()
					+ Log.getStackTraceString(e));
			return defaultValue;
		}
	}

	public static float getFloat(Map<String, Object> paramMap, String key) {
		return getFloat(paramMap, key, 0);
	}

	public static boolean getBoolean(Map<String, Object> paramMap, String key,
			boolean defaultValue) {

		try {
			if (!paramMap.containsKey(key)) {
				return defaultValue;
			}

			return (Boolean) paramMap.get(key);
		} catch (Exception e) {
			LogInfo("getBoolean error: " + e.getMessage()
					+ Log.getStackTraceString(e));
			return defaultValue;
		}
	}

	public static boolean getBoolean(Map<String, Object> paramMap, String key) {
		return getBoolean(paramMap, key, false);
	}

	public static String getString(Map<String, Object> paramMap, String key,
			String defaultValue) {
		if (!paramMap.containsKey(key)) {
			return defaultValue;
		}
		// A key present with a null value returns the text "null", because String.valueOf receives
		// an Object.
		return String.valueOf(paramMap.get(key));
	}

	public static String getString(Map<String, Object> paramMap, String key) {
		return getString(paramMap, key, "");
	}

	public static HashMap<String, Object> getMap(Map<String, Object> paramMap,
			String key, HashMap<String, Object> defaultValue) {
		if (!paramMap.containsKey(key)) {
			return defaultValue;
		}

		try {
			// The cast checks only that the value is a Map; its keys and values are not
			// type-checked here.
			Map<String, Object> tMap = (Map<String, Object>) paramMap.get(key);
			if (null == tMap) {
				return defaultValue;
			}
			// The copy is shallow: adding or removing entries in the result leaves the source
			// alone, but nested objects are shared.
			return new HashMap<String, Object>(tMap);
		} catch (Exception e) {
			LogInfo("getMap error: " + e.getMessage()
					+ Log.getStackTraceString(e));
			return defaultValue;
		}

	}

	public static HashMap<String, Object> getMap(Map<String, Object> paramMap,
			String key) {
		// A fresh empty map is built on each call, so callers never share one default instance.
		return getMap(paramMap, key, new HashMap<String, Object>());
	}

	public static HashMap<String, String> getStringMap(
			Map<String, Object> paramMap, String key) {

		HashMap<String, String> res = new HashMap<String, String>();
		HashMap<String, Object> src = getMap(paramMap, key,
				new HashMap<String, Object>());
		Iterator<Entry<String, Object>> it = src.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Object> en = it.next();
			// Every value becomes text through String.valueOf, so null values turn into "null"; a
			// missing or non-map entry gives an empty result.
			res.put(en.getKey(), String.valueOf(en.getValue()));
		}
		return res;

	}

}
