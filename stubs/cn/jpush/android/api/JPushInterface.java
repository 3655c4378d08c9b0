/*
 * Stand-in for the JPush push service's client (not served by any registry, its service not rebuilt):
 * init only logs that it was called.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void init(Context context) {
        Log.i("JPushInterface", "init " + context.getPackageName());
    }
}
