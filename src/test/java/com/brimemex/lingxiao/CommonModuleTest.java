/*
 * Drives the Common module through the harness's invoke, which calls a function by module and name
 * with a JSON argument string and returns the parsed JSON reply. Each test then checks one of
 * three things: the reply's result, the InvokeCallBack messages printed for Unity, or the Android
 * state the call changed, such as window attributes, the clipboard, notifications or alarms.
 * Robolectric shadows play the device: ShadowBuild changes what the build reports,
 * ShadowDisplayManager supplies display modes, and sticky broadcasts feed battery levels. The
 * printed output belongs to each test instance, so callbacks() sees only the messages sent within
 * that test.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.view.Display;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.brimemex.lingxiao.sdkmanager.SdkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.security.Permission;
import java.util.List;

public class CommonModuleTest extends MainActivityHarness {

    /**
     * Returns the reply's result field; its runtime type follows the JSON, so integers compare
     * with int literals and booleans with true or false.
     */
    private Object result(String func, String json) {
        return invoke("Common", func, json).get("result");
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() {
        assertEquals(Build.MANUFACTURER, result("GetManufacture", null));
        assertEquals(35, result("GetAndroidVersion", null));
        assertEquals("1.0", result("GetAppVersion", null));
        assertEquals(1, result("GetAppVersionCode", null));
        // Called directly on the test thread rather than through invoke, so the answer must be
        // this thread's own id, given as a string.
        assertEquals(String.valueOf(Process.myTid()), JSON.parseObject(SdkManager.getInstance().invoke("Common", "GetUnityThreadId", null)).get("result"));
        assertTrue(((String) result("MakePhotoDir", null)).endsWith("DCIM"));
        assertEquals(true, result("CheckPackage", "{\"packageName\":\"com.brimemex.lingxiao\"}"));
        assertEquals(false, result("CheckPackage", "{\"packageName\":\"no.such.app\"}"));
        // The default build is not taken for an emulator, while a fingerprint in the form of an
        // emulator image's turns the answer to true.
        assertEquals(false, result("IsSimulator", null));
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertEquals(true, result("IsSimulator", null));
    }

    @Test
    public void syncUserInfoStopsAtAZoneIdOfAnotherType() {
        // Numeric Lv and ZoneId are stored as their decimal strings, and a key the method does not
        // know, such as Custom, lands in the extended fields.
        invoke("Common", "SyncUserInfo", "{\"RoleId\":\"r1\",\"Lv\":7,\"ZoneId\":3,\"ZoneName\":\"East\",\"Custom\":\"c\"}");
        UserInfoManager user = UserInfoManager.GetInstance();
        assertEquals("r1", user.getRoleId());
        assertEquals("7", user.getLv());
        assertEquals("3", user.getZoneIdStr());
        assertEquals("c", user.getExtendedField().get("Custom"));

        // A string ZoneId makes the call fail with code -5. RoleId, applied before it, is already
        // r2, while ZoneName, applied after it, keeps East, so fields are applied in order up to
        // the failing one.
        assertEquals(-5, invoke("Common", "SyncUserInfo", "{\"RoleId\":\"r2\",\"ZoneId\":\"4\",\"ZoneName\":\"West\"}").getIntValue("code"));
        assertEquals("r2", user.getRoleId());
        assertEquals("East", user.getZoneName());
    }

    @Test
    public void phoneInfoReachesUnity() {
        invoke("Common", "SyncPhoneInfoToUnity", null);
        JSONObject info = callbacks("syncPhoneInfo").get(0);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertEquals(Build.VERSION.RELEASE, info.getString("versionRelease"));
        // ram is the total memory that ActivityManager reports, written as a decimal string.
        assertEquals(String.valueOf(memory.totalMem), info.getString("ram"));
        assertEquals(Build.HARDWARE, info.getString("buildHardware"));
        // These values depend on the host, so only their presence is checked.
        for (String key : new String[]{"mac", "cpuFreq", "cpuModel"}) {
            assertNotNull(key, info.getString(key));
        }
    }

    private void battery(int level) {
        // With EXTRA_SCALE at 200 the reported percentage is level / 2; for example, 114 gives 57.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200);
        // The broadcast is sticky, so a receiver registered later still gets the last level;
        // idle() lets registered receivers run on the main looper.
        activity.sendStickyBroadcast(intent);
        idle();
    }

    @Test
    public void batteryChangesUnderThreePointsAreDroppedButAddUp() {
        // This level is set before registering, so RegisterBattery reports 57 straight away from
        // the sticky broadcast.
        battery(114);
        invoke("Common", "RegisterBattery", null);
        // 110 is 55, only 2 below the last sent 57, so it is dropped. 108 is 54, 3 below 57 (not 1
        // below 55), so it is sent. 100 is 50, 4 below 54, so it is sent.
        battery(110);
        battery(108);
        battery(100);
        List<JSONObject> levels = callbacks("battery");
        assertEquals(3, levels.size());
        assertEquals("57", levels.get(0).getString("battery"));
        assertEquals("54", levels.get(1).getString("battery"));
        assertEquals("50", levels.get(2).getString("battery"));
    }

    @Test
    public void memoryIsSentEachSecondUntilStopped() throws InterruptedException {
        invoke("Common", "SyncMemory", null);
        // SyncMemory replies once right away, and that reply carries a PSS field.
        assertTrue(callbacks("memory").get(0).containsKey("PSS"));
        invoke("Common", "DebugMemory", "{\"isDebug\":true}");
        // Three messages in all: the one from SyncMemory and at least two from the timer.
        awaitCallbacks("memory", 3);
        invoke("Common", "DebugMemory", "{\"isDebug\":false}");
        Thread.sleep(200); // a task already running when the timer is cancelled still completes
        int count = callbacks("memory").size();
        // This wait is longer than the one-second period, so any further tick would have shown up.
        Thread.sleep(1300);
        assertEquals(count, callbacks("memory").size());
    }

    @Test
    public void obbIsFoundOnlyUnderItsVersionedName() throws Exception {
        File obbDir = activity.getObbDir();
        // With no OBB file the answer is false, and it stays false once the package folder exists
        // but is still empty.
        assertEquals(false, result("CheckObbExists", null));
        assertTrue(obbDir.isDirectory());
        assertEquals(false, result("CheckObbExists", null));
        // Only main.<versionCode>.<package>.obb counts, and the app's version code is 1, as
        // GetAppVersionCode shows.
        assertTrue(new File(obbDir, "main.1.com.brimemex.lingxiao.obb").createNewFile());
        assertEquals(true, result("CheckObbExists", null));
    }

    @Test
    public void displayModesAndFrameRate() {
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 320, 470, 60f),
                new Display.Mode(2, 320, 470, 120f), new Display.Mode(3, 1080, 1920, 90f));
        invoke("Common", "GetDeviceDisplayModels", null);
        // Each mode is written as id, width, height and fps, with fps as a float, and the modes
        // are joined by semicolons in the order they were supplied.
        assertEquals("id:1,width:320,height:470,fps:60.0;id:2,width:320,height:470,fps:120.0;id:3,width:1080,height:1920,fps:90.0",
                callbacks("GetDeviceDisplayModels").get(0).getString("models"));
        // Read before any change, as the mode the display reports at the start.
        int current = activity.getWindowManager().getDefaultDisplay().getMode().getModeId();
        // Only mode 2 offers 120 fps, and the window then prefers it.
        invoke("Common", "SetDeviceFPS", "{\"fpsvalue\":120}");
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
        // Only mode 3 offers 90 fps, and its size differs from modes 1 and 2; the window's
        // preferred mode is expected to be the one the display started in.
        invoke("Common", "SetDeviceFPS", "{\"fpsvalue\":90}");
        assertEquals(current, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void copyToClipboard() {
        invoke("Common", "copyToClipboard", "{\"copyvalue\":\"invite-42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void keepAliveNotificationIsShownAndRemoved() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        invoke("Common", "EnableLocaleNotification", "{\"enabled\":true,\"msg\":\"Still running\"}");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Still running", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must be ongoing and must carry a small icon.
        assertTrue((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(shown.get(0).getSmallIcon());
        invoke("Common", "EnableLocaleNotification", "{\"enabled\":false}");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Makes the module's System.exit throw a SecurityException instead of ending the test JVM, and
     * puts back the previous manager even when invoke throws.
     */
    private JSONObject invokeStoppingExit(String func) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, including the setSecurityManager call in finally that
            // restores the old manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            return invoke("Common", func, null);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void restartSetsTheRelaunchBeforeExitingAndExitFinishes() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        long before = System.currentTimeMillis();
        // -5 is the code a call returns when it fails, here because exit threw; the relaunch alarm
        // had already been set by then.
        assertEquals(-5, invokeStoppingExit("ReStart").getIntValue("code"));
        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(alarms).getNextScheduledAlarm();
        // The relaunch is due one second after the call: no earlier than the start time + 1000 ms
        // and no later than the current time + 1000 ms.
        assertTrue(relaunch.triggerAtTime >= before + 1000 && relaunch.triggerAtTime <= System.currentTimeMillis() + 1000);
        assertEquals(MainActivity.class.getName(), shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());

        assertFalse(activity.isFinishing());
        // Exit marks the activity finishing before it tries to end the process, so the flag is set
        // even though exit threw.
        assertEquals(-5, invokeStoppingExit("Exit").getIntValue("code"));
        assertTrue(activity.isFinishing());
    }
}
