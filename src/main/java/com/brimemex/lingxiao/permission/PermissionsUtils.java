/*
 * Runs runtime permission requests as a small state machine keyed by request code. chekPermissions
 * files a Request in pending and asks the system. onRequestPermissionsResult takes it back out and
 * sorts each answer, then either calls back or, if something is permanently denied, shows a dialog
 * that may send the user to the settings page and move the request to inSettings. onActivityResult
 * then re-checks the refused permissions and calls back. Both result methods have to be forwarded
 * from the activity. Codes found in neither map are ignored, so other requests sharing those
 * callbacks pass through untouched.
 */
package com.brimemex.lingxiao.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for runtime permissions and calls back once each has been answered.
 */
public class PermissionsUtils {
    /**
     * Created lazily. The two maps live in this one object, so results can only find their request
     * when every caller goes through getInstance.
     */
    private static PermissionsUtils instance;

    public static PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public interface IPermissionsResult {
        /**
         * Gets back the same PermissionData that was passed in, with its outcome lists filled.
         */
        void callbackPermissons(PermissionData permissionData);
    }

    private static class Request {
        final PermissionData data;
        final IPermissionsResult result;

        Request(PermissionData data, IPermissionsResult result) {
            this.data = data;
            this.result = result;
        }
    }

    // Requests waiting for the user's answer, and those waiting for the return from the settings page.
    private final Map<Integer, Request> pending = new HashMap<>();
    private final Map<Integer, Request> inSettings = new HashMap<>();

    /**
     * Already-granted permissions go straight to grantedPermissions. When nothing is missing,
     * including an empty map, the callback runs before this returns and nothing is stored.
     * Example: asking for camera and microphone with camera granted requests only microphone. A
     * second call with the same RequestCode before the answer replaces the first Request, whose
     * callback then never runs. The first-time tip (index 0) is shown before the system dialog.
     */
    public void chekPermissions(Activity activity, PermissionData data, IPermissionsResult result, boolean showTip) {
        data.grantedPermissions.clear();
        data.deniedPermissions.clear();
        data.permanentlyDeniedPermissions.clear();
        // Keeps the LinkedHashMap's insertion order, so the system dialog asks in the order the
        // caller listed.
        List<String> missing = new ArrayList<>();
        for (String permission : data.paramLinkedHashMap.keySet()) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                data.grantedPermissions.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.callbackPermissons(data);
            return;
        }
        pending.put(data.RequestCode, new Request(data, result));
        if (showTip) {
            showTip(activity, 0, data);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), data.RequestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Removed rather than read, so a second delivery for the same code is ignored.
        Request request = pending.remove(requestCode);
        if (request == null) {
            return;
        }
        // A grantResults array shorter than permissions counts the extra entries as refused. An
        // empty answer, as the system gives for an interrupted request, sorts nothing, so only the
        // already-granted permissions come back.
        for (int i = 0; i < permissions.length; i++) {
            sort(activity, request.data, permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        answer(activity, request);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Request request = inSettings.remove(requestCode);
        if (request == null) {
            return;
        }
        // Both refusal lists are merged and cleared because a visit to settings can move a
        // permission into any of the three outcomes. Permissions granted before the visit stay
        // where they are.
        List<String> refused = new ArrayList<>(request.data.deniedPermissions);
        refused.addAll(request.data.permanentlyDeniedPermissions);
        request.data.deniedPermissions.clear();
        request.data.permanentlyDeniedPermissions.clear();
        for (String permission : refused) {
            // Still-refused permissions go through the rationale check again, so they can land in
            // denied or permanently denied.
            sort(activity, request.data, permission,
                    ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }
        // resultCode and the intent are ignored, because the current grant state is re-read
        // instead. No further tip or dialog is shown after the settings page.
        request.result.callbackPermissons(request.data);
    }

    // A refused permission that the system would ask for again is denied; one it would not is permanently denied.
    private void sort(Activity activity, PermissionData data, String permission, boolean granted) {
        if (granted) {
            data.grantedPermissions.add(permission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            data.deniedPermissions.add(permission);
        } else {
            data.permanentlyDeniedPermissions.add(permission);
        }
    }

    /**
     * Permanent denial takes priority: only the dialog appears, the denied tip is skipped, and the
     * callback waits for Cancel or for the return from settings. setCancelable(false) makes sure
     * one of the two buttons is chosen.
     */
    private void answer(Activity activity, Request request) {
        PermissionData data = request.data;
        if (!data.permanentlyDeniedPermissions.isEmpty()) {
            // The always-denied tip offers the app's settings page; the result follows the return from it.
            new AlertDialog.Builder(activity)
                    .setMessage(tip(data, 2))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Stored before the settings page opens so that onActivityResult can find
                        // it. RequestCode doubles as the activity request code. If the user never
                        // presses OK, nothing is stored.
                        inSettings.put(data.RequestCode, request);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, data.RequestCode);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> request.result.callbackPermissons(data))
                    .show();
            return;
        }
        if (!data.deniedPermissions.isEmpty()) {
            // Plain denial shows the index-1 tip, and the callback follows at once.
            showTip(activity, 1, data);
        }
        request.result.callbackPermissons(data);
    }

    private static void showTip(Activity activity, int index, PermissionData data) {
        String tip = tip(data, index);
        if (tip != null && !tip.isEmpty()) {
            // Posted through runOnUiThread so the toast can be made from any thread. A null or
            // empty tip shows nothing.
            activity.runOnUiThread(() -> Toast.makeText(activity, tip, Toast.LENGTH_LONG).show());
        }
    }

    private static String tip(PermissionData data, int index) {
        // A null array or an index past its end gives null rather than an exception.
        return data.tipInfos != null && index < data.tipInfos.length ? data.tipInfos[index] : null;
    }
}
