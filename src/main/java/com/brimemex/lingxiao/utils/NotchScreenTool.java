/*
 * Below API 28 it always reports no cutout. On newer systems getRootWindowInsets is null until the
 * decor view is attached, and that also gives false.
 */
package com.brimemex.lingxiao.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Tells whether the display has a cutout (a notch).
 */
public class NotchScreenTool {

    public static boolean isNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
