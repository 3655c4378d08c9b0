/*
 * Replacement for the maker's notification component (not served by any registry): it posts and
 * removes the keep-alive notification through Android's NotificationManager, for the activity that
 * UnityPlayer holds.
 */
package com.wellevia.component.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class LocaleNotification {
    static final int KEEP_LIVE_ID = 1;
    private static boolean localNotification;
    // Recorded only: the keep-alive notification stands in for the foreground service.
    private static boolean foregroundService;

    public static void enableLocalNotification(boolean enabled) {
        localNotification = enabled;
    }

    public static void enableForegroundService(boolean enabled) {
        foregroundService = enabled;
    }

    public static void sendKeepLiveNotification(String msg) {
        Context context = UnityPlayer.currentActivity;
        if (!localNotification || context == null) {
            return;
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(msg)
                .setOngoing(true)
                .build();
        manager(context).notify(KEEP_LIVE_ID, notification);
    }

    public static void killKeepLive() {
        if (UnityPlayer.currentActivity != null) {
            manager(UnityPlayer.currentActivity).cancel(KEEP_LIVE_ID);
        }
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
