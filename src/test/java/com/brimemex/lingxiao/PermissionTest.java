/*
 * Walks CheckPermissionNew for the camera through each answer Android can give. It calls the
 * activity's onRequestPermissionsResult as the system would, then reads back the single permission
 * callback sent to Unity. The request carries code 77 and three tips: the first is toasted when
 * asking, the second after a denial, and the third is shown in a dialog when the permission is
 * denied for good.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PermissionTest extends MainActivityHarness {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String REQUEST = "{\"requestCode\":77,\"permissionName\":\"" + CAMERA + "\",\"permissionDes\":\"Camera\","
            + "\"tipStrFirst\":\"first\",\"tipStrDenied\":\"denied\",\"tipStrAlwaysDenied\":\"always\"}";

    /**
     * grantResult is PackageManager's 0 for granted or -1 for denied. askAgain sets
     * shouldShowRequestPermissionRationale, which is how an ordinary denial (true) is told apart
     * from a permanent one (false).
     */
    private void answer(int grantResult, boolean askAgain) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(77, request.requestCode);
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, askAgain);
        activity.onRequestPermissionsResult(77, request.requestedPermissions, new int[]{grantResult});
        idle();
    }

    /**
     * Each list holds permission names, each followed by a comma, so a granted camera alone reads
     * as CAMERA plus ",".
     */
    private void assertAnswer(String granted, String denied, String permanentlyDenied) {
        List<JSONObject> results = callbacks("permission");
        assertEquals(1, results.size());
        assertEquals(77, results.get(0).getIntValue("requestCode"));
        assertEquals(granted, results.get(0).getString("grantedStr"));
        assertEquals(denied, results.get(0).getString("deniedStr"));
        assertEquals(permanentlyDenied, results.get(0).getString("permanentlyDeniedStr"));
    }

    @Test
    public void alreadyGrantedIsCalledBackAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        invoke("Common", "CheckPermissionNew", REQUEST);
        // The permission is already granted, so no request is made and the answer comes at once.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertAnswer(CAMERA + ",", "", "");
    }

    @Test
    public void requestedAndGranted() {
        invoke("Common", "CheckPermissionNew", REQUEST);
        // Nothing is sent until the user's answer arrives.
        assertTrue(callbacks("permission").isEmpty());
        answer(0, false);
        assertAnswer(CAMERA + ",", "", "");
    }

    @Test
    public void deniedShowsTheDeniedTip() {
        invoke("Common", "CheckPermissionNew", REQUEST);
        answer(-1, true);
        assertEquals("denied", ShadowToast.getTextOfLatestToast());
        assertAnswer("", CAMERA + ",", "");
    }

    @Test
    public void permanentlyDeniedLeadsToTheSettingsPageAndIsCheckedOnReturn() {
        invoke("Common", "CheckPermissionNew", REQUEST);
        answer(-1, false);
        // A permanent denial sends nothing yet and shows the dialog instead.
        assertTrue(callbacks("permission").isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("always", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens this app's details page in Settings for a result, reusing
        // request code 77.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.brimemex.lingxiao", settings.intent.getData().toString());
        assertEquals(77, settings.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Returning from Settings, even cancelled, re-checks the permission, which is now granted.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertAnswer(CAMERA + ",", "", "");
    }
}
