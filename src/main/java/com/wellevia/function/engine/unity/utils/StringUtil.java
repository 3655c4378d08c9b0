/*
 * Turns null into "" and returns any other string unchanged.
 */
package com.wellevia.function.engine.unity.utils;

public class StringUtil {

    public static String getNonNullString(String value) {
        return value == null ? "" : value;
    }
}
