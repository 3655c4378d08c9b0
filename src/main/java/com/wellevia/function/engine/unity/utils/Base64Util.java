/*
 * Uses android.util.Base64 with DEFAULT flags, so line breaks in the input are accepted; malformed
 * input throws IllegalArgumentException.
 */
package com.wellevia.function.engine.unity.utils;

import android.util.Base64;

public class Base64Util {

    // An empty or missing string gives an empty array.
    public static byte[] base64Decode(String data) {
        if (data == null || data.isEmpty()) {
            return new byte[0];
        }
        return Base64.decode(data, Base64.DEFAULT);
    }
}
