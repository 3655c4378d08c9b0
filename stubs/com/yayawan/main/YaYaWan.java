/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt here). Login signs in a
 * guest account made once on the device and kept; verification succeeds; pay answers unpaid. Only a
 * test's own call to answerNextLogin or answerNextPay changes the next answer. Every other call logs
 * the values it was given under the tag "YaYaWan".
 */
package com.yayawan.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.yayawan.callback.YYWApiCallback;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

import java.util.Arrays;
import java.util.UUID;

public class YaYaWan {
    public enum Answer { SUCCESS, FAIL, CANCEL, VERIFY_CANCEL }

    private static YaYaWan instance;
    private Answer nextLogin = Answer.SUCCESS;
    private Answer nextPay = Answer.FAIL;
    private boolean cancelVerify;
    private YYWUser user;
    private YYWUserCallBack userCallBack;

    public static YaYaWan getInstance() {
        if (instance == null) {
            instance = new YaYaWan();
        }
        return instance;
    }

    public void answerNextLogin(Answer answer) {
        nextLogin = answer;
    }

    public void answerNextPay(Answer answer) {
        nextPay = answer;
    }

    YYWUser signedInUser() {
        return user;
    }

    static void log(String call, Object... values) {
        Log.i("YaYaWan", call + " " + Arrays.deepToString(values));
    }

    public void initSdk(Activity activity) {
        log("initSdk", activity.getPackageName());
    }

    public void login(Activity activity, YYWUserCallBack callBack) {
        userCallBack = callBack;
        Answer answer = nextLogin;
        nextLogin = Answer.SUCCESS;
        if (answer == Answer.FAIL) {
            callBack.onLoginFailed("login failed", null);
        } else if (answer == Answer.CANCEL) {
            callBack.onCancel();
        } else {
            cancelVerify = answer == Answer.VERIFY_CANCEL;
            user = guest(activity);
            callBack.onLoginSuccess(user, null);
        }
    }

    private static YYWUser guest(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("yyw_guest", Activity.MODE_PRIVATE);
        if (!prefs.contains("uid")) {
            String uid = String.valueOf(10000000 + (int) (Math.random() * 90000000));
            prefs.edit().putString("uid", uid).putString("userName", "guest" + uid)
                    .putString("token", UUID.randomUUID().toString()).commit();
        }
        YYWUser guest = new YYWUser();
        guest.uid = prefs.getString("uid", null);
        guest.userName = prefs.getString("userName", null);
        guest.token = prefs.getString("token", null);
        return guest;
    }

    public void doGetVerifiedInfo(Activity activity, YYWApiCallback callback) {
        if (user == null || cancelVerify) {
            cancelVerify = false;
            user = null;
            callback.onVerifyCancel();
        } else {
            callback.onVerifySuccess(user.uid);
        }
    }

    public void logout(Activity activity) {
        log("logout", user == null ? null : user.uid);
        user = null;
        if (userCallBack != null) {
            userCallBack.onLogout(null);
        }
    }

    public void pay(Activity activity, YYWOrder order, YYWPayCallBack callBack) {
        log("pay", order);
        Answer answer = nextPay;
        nextPay = Answer.FAIL;
        if (answer == Answer.SUCCESS) {
            callBack.onPaySuccess(user, order, null);
        } else if (answer == Answer.CANCEL) {
            callBack.onPayCancel("cancelled", null);
        } else {
            callBack.onPayFailed("unpaid", null);
        }
    }

    public void setData(Activity activity, String roleId, String roleName, String roleLevel, String zoneId,
                        String zoneName, String roleCTime, String ext) {
        log("setData", roleId, roleName, roleLevel, zoneId, zoneName, roleCTime, ext);
    }

    public void oPenGameForum(Activity activity) {
        log("oPenGameForum");
    }

    // The device's Android id.
    public void getOaid(Activity activity, YYWApiCallback callback) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            callback.onVerifyCancel();
        } else {
            callback.onVerifySuccess(id);
        }
    }

    public void exit(Activity activity, YYWExitCallback callback) {
        callback.onExit();
    }

    public void onCreate(Activity activity) {
        log("onCreate");
    }

    public void onStop(Activity activity) {
        log("onStop");
    }

    public void onResume(Activity activity) {
        log("onResume");
    }

    public void onPause(Activity activity) {
        log("onPause");
    }

    public void onRestart(Activity activity) {
        log("onRestart");
    }

    public void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode, resultCode);
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent", intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }
}
