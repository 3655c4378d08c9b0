/*
 * Checks MainActivity's start-up, the codes invoke returns, and that lifecycle, key and memory
 * events reach the modules, seen through the YaYaWan log and callbacks recorded by name.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

public class StartTest extends MainActivityHarness {

    @Test
    public void launchInitialisesTheModulesAndTellsUnity() {
        // The harness has launched the activity before each test, so start-up has already run.
        assertTrue(sent().contains("UnitySendMessage(SdkListener, SdkInitCallBack, success)"));
        assertEquals("com.brimemex.lingxiao", invoke("Common", "GetPacketName", null).getString("result"));
        assertTrue(logs("YaYaWan").contains("onCreate"));
    }

    @Test
    public void dispatchAnswersWithItsCodes() {
        // -1 for an unknown module. -2 for an unknown method, and also when GetPacketName is given
        // "{}". Integer.MIN_VALUE when the argument JSON is cut off and cannot be parsed.
        assertEquals(-1, invoke("Missing", "GetPacketName", null).getIntValue("code"));
        assertEquals(-2, invoke("Common", "Missing", null).getIntValue("code"));
        assertEquals(-2, invoke("Common", "GetPacketName", "{}").getIntValue("code"));
        assertEquals(Integer.MIN_VALUE, invoke("Common", "SyncUserInfo", "{\"ZoneId\":").getIntValue("code"));
    }

    @Test
    public void lifecycleReachesTheModules() {
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("again"));
        activity.startActivityForResult(new Intent("x"), 5);
        shadowOf(activity).receiveResult(new Intent("x"), Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        String channel = logs("YaYaWan");
        // The permission entry also checks the request code, through the "[7" after the method
        // name.
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onResume", "onNewIntent", "onActivityResult", "onRequestPermissionsResult [7"}) {
            assertTrue(call, channel.contains(call));
        }

        // Back is consumed and reported once as keycodeBack; other keys are not consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, callbacks("keycodeBack").size());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        activity.onLowMemory();
        // Only the RUNNING_LOW trim reaches onTrimMemory, with its level; UI_HIDDEN is not passed
        // on, and onLowMemory is reported on its own.
        assertEquals(1, callbacks("onTrimMemory").size());
        assertEquals(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, callbacks("onTrimMemory").get(0).getIntValue("level"));
        assertEquals(1, callbacks("onLowMemory").size());

        controller.pause().stop().destroy();
        assertTrue(logs("YaYaWan").contains("onDestroy"));
    }
}
