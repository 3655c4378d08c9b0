/*
 * Checks BrightManager's window brightness rules and XgPushSDK's local notifications under
 * Robolectric. Brightness is read back from the window attributes, where -1 means follow the
 * system setting. Notifications are scheduled as alarms and inspected through ShadowAlarmManager
 * by their PendingIntent request codes. They are then fired by hand to see what the receiver
 * posts. @Before clears every local notification, so each test starts with no alarms.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BrightnessNotificationTest extends MainActivityHarness {
    private AlarmManager alarms;

    @Before
    public void clearNotifications() {
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        invoke("XgPushSDK", "ClearLocalNotification", null);
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * value is inserted unquoted so that it stays a JSON number. force becomes a JSON boolean.
     */
    private void setBrightness(String value, boolean force) {
        invoke("BrightManager", "BrightnessSetValue", "{\"brightValue\":" + value + ",\"isForce\":" + force + "}");
    }

    @Test
    public void brightnessIsClampedCappedRecoveredAndLoweredOnFocus() {
        // A system level of 153 out of 255 is 0.6, so an unforced 0.8 is held at 0.6. Forced
        // values are only clamped into 0..1: 1.4 gives 1 and -0.2 gives 0.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 153);
        setBrightness("0.8", false);
        assertEquals(0.6f, brightness(), 0.001f);
        setBrightness("1.4", true);
        assertEquals(1f, brightness(), 0.001f);
        setBrightness("-0.2", true);
        assertEquals(0f, brightness(), 0.001f);
        // Recover hands control back to the system (-1). An integer brightValue, unlike the
        // decimal values above, is answered with code -5.
        invoke("BrightManager", "BrightnessRecover", null);
        assertEquals(-1f, brightness(), 0.001f);
        assertEquals(-5, invoke("BrightManager", "BrightnessSetValue", "{\"brightValue\":1,\"isForce\":true}").getIntValue("code"));

        // After a forced 0.9, the system level drops to 51 (51/255 = 0.2) and the window regains
        // focus. Once idle() has run, the window sits at 0.2.
        setBrightness("0.9", true);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        activity.onWindowFocusChanged(true);
        idle();
        assertEquals(0.2f, brightness(), 0.001f);
    }

    /**
     * Formats now plus days in the colon-separated form the module parses. Fractional and negative
     * days work, e.g. -0.5 is twelve hours ago.
     */
    private static String inDays(double days) {
        return new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").format(new Date(System.currentTimeMillis() + (long) (days * 86400000)));
    }

    /**
     * Sorted, so the assertions do not depend on scheduling order.
     */
    private List<Integer> scheduledRequestCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        Collections.sort(codes);
        return codes;
    }

    @Test
    public void localNotificationsAreScheduledOnlyForFutureWellFormedDates() {
        String push = "{\"id\":5,\"title\":\"Raid\",\"content\":\"Starts soon\",\"date\":\"%s\"}";
        // Of these four, only the date one day ahead is scheduled. The past date, the
        // dash-and-space format and the non-numeric month are all dropped without an alarm.
        invoke("XgPushSDK", "PushLocalNotification", String.format(push, inDays(1)));
        invoke("XgPushSDK", "PushLocalNotification", String.format(push, inDays(-1)));
        invoke("XgPushSDK", "PushLocalNotification", String.format(push, "2099-01-01 10:00:00"));
        invoke("XgPushSDK", "PushLocalNotification", String.format(push, "2099:xx:01:10:00:00"));
        assertEquals(Collections.singletonList(5), scheduledRequestCodes());
        long trigger = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        // The 3000 ms tolerance allows for the time between building the date in inDays and this
        // check.
        assertEquals(System.currentTimeMillis() + 86400000, trigger, 3000);

        invoke("XgPushSDK", "ClearLocalNotification", null);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // A looped notification whose start lies half a day in the past still schedules, here as
        // exactly the two alarms with the request codes shown. The module's Test command then
        // leaves none.
        invoke("XgPushSDK", "PushLocalNotificationLoop", "{\"id\":1,\"title\":\"Daily\",\"content\":\"Gift\",\"date\":\"" + inDays(-0.5) + "\",\"dayloop\":3}");
        assertEquals(Arrays.asList(10303, 1040604), scheduledRequestCodes());
        invoke("XgPushSDK", "Test", null);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    // As the system does: the alarm's intent goes to the receiver that the manifest declares for it.
    private void fireNextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm it returns, so each call fires the next pending
        // one. The intent goes synchronously to the first receiver that resolves for it.
        Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        ResolveInfo receiver = activity.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(activity.getApplication(), intent);
        idle();
    }

    @Test
    public void alarmPostsTheNotificationOnlyInTheBackground() throws Exception {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String push = "{\"id\":%d,\"title\":\"Raid\",\"content\":\"Starts soon\",\"date\":\"" + inDays(1) + "\"}";
        // In the default process state the app counts as foreground, so the fired alarm posts
        // nothing.
        invoke("XgPushSDK", "PushLocalNotification", String.format(push, 8));
        fireNextAlarm();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Reporting the package's process as cached puts it in the background. The next alarm then
        // posts one notification with the pushed title and content, a small icon and a tap intent
        // that opens MainActivity.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("com.brimemex.lingxiao", 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        invoke("XgPushSDK", "PushLocalNotification", String.format(push, 9));
        fireNextAlarm();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Raid", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts soon", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.get(0).getSmallIcon());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
