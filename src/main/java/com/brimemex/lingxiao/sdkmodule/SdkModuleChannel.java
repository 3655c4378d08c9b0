/*
 * Connects Unity to the YaYaWan and Kgame channel SDK classes and to JPush. init starts the SDK
 * and reports success to Unity, and Unity then reaches the public methods by name through
 * SdkManager.invoke, each argument arriving as a Map parsed from JSON. Asynchronous SDK outcomes
 * come back through unityInvokeCallback under a funcName such as LoginCB, PayCB, GetOaidResult or
 * AccountLogOffResult, with a "result" string naming the outcome. Login, Logout, Pay and
 * AccountLogOff move their SDK call onto the UI thread, while the other calls run on the caller's
 * thread. The lifecycle overrides run the base no-op and then forward the activity event to the
 * SDK.
 */
package com.brimemex.lingxiao.sdkmodule;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.brimemex.lingxiao.sdkmanager.SdkManager;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;
import com.yayawan.callback.YYWAccountLogOffApiCallback;
import com.yayawan.callback.YYWApiCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;
import com.yayawan.main.Kgame;
import com.yayawan.main.YaYaWan;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道SDK 模块封装
 */
@SuppressWarnings({"unused"})
public class SdkModuleChannel extends SdkModuleBase implements ISdkModuleChannel {

    // Set by onSdkInitFinished and read by UnityInitFinished to decide whether to resend the init
    // message.
    protected boolean isSdkInitSuccess;
    // Copy of the uid, userName and token from a successful login, read later inside the
    // verification callback.
    public YYWUser tempUser;

    @Override
    public void init(String moduleName, MainActivity context) {
        super.init(moduleName, context);

        // SdkManager.init assigns its context before calling this, so the UnitySendMessage inside
        // onSdkInitFinished has an activity. The outcome of initSdk is not checked, and success is
        // reported as true right away.
        YaYaWan.getInstance().initSdk(this.context);
        onSdkInitFinished(true);
    }

    protected void onSdkInitFinished(boolean isSuccess) {
        this.isSdkInitSuccess = isSuccess;

        SdkManager.getInstance().onSdkInitFinished(isSuccess);
    }

    @Override
    public void UnityInitFinished() {
        // Resends "success" to SdkInitCallBack on request; if init did not succeed, nothing is
        // sent.
        if (this.isSdkInitSuccess) {
            SdkManager.getInstance().onSdkInitFinished(this.isSdkInitSuccess);
        }
    }

    @Override
    public void Login() {
        //登录 拿到编号
        logPhone("开始调用登陆方法YaYaWan.getInstance().login ");
        // The SDK login runs on the UI thread. Failure, cancel and logout each send a single-key
        // map, the first two under LoginCB and logout under LogoutCB.
        this.context.runOnUiThread(() -> YaYaWan.getInstance().login(context, new YYWUserCallBack() {
            @Override
            public void onLoginFailed(String msg, Object obj) {
                logPhone("登录失败-- onLoginFailed");
                Map<String, Object> params = new HashMap<>();
                params.put("result", "LoginFailed");
                unityInvokeCallback("LoginCB", params);
            }

            @Override
            public void onLoginSuccess(YYWUser user, Object obj) {
                logPhone("登录成功-- onLoginSuccess " + user);
                //登录成功，可以去服务器验证,在查询获取用户信息（成功会返回3个参数，在游戏服验证）
                tempUser = new YYWUser();
                tempUser.uid = user.uid;
                tempUser.userName = user.userName;
                tempUser.token = user.token;
                YaYaWan.getInstance().doGetVerifiedInfo(context, new YYWApiCallback() {
                    @Override
                    public void onVerifySuccess(String info) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("result", "LoginSuccess");
                        params.put("uid", tempUser.uid);
                        params.put("userName", tempUser.userName);
                        params.put("token", tempUser.token);
                        logPhone("验证成功，开始调用LoginCB回调");
                        unityInvokeCallback("LoginCB", params);
                        //设置玩家账号
                        UserInfoManager.GetInstance().setAccountId(tempUser.uid);
                    }

                    @Override
                    public void onVerifyCancel() {
                        logPhone("验证失败，开始调用Loginfailed回调");
                        //设置登入失败回调
                        onLoginFailed("Loginfailed", "onVerifyCancel");

                    }
                });

            }

            @Override
            public void onCancel() {
                logPhone("登录取消--");
                Map<String, Object> params = new HashMap<>();
                params.put("result", "LoginCancel");
                unityInvokeCallback("LoginCB", params);


            }

            // Logout() sends nothing itself; LogoutCB is sent only from this callback.
            @Override
            public void onLogout(Object obj) {
                logPhone("登出成功--");
                Map<String, Object> params = new HashMap<>();
                params.put("result", "LogoutSuccess");
                unityInvokeCallback("LogoutCB", params);
            }
        }));
    }

    @Override
    public void Logout() {
        logPhone("Logout");
        this.context.runOnUiThread(() -> YaYaWan.getInstance().logout(context));
    }

    @Override
    public void Pay(Map<String, Object> paramMap) {
        //支付
        logPhone("Pay");
        // Every value must be a String, except amount, which must be an Integer. Another type
        // throws ClassCastException and a missing amount throws NullPointerException on unboxing,
        // and SdkManager.invoke reports either as -5. For example, "amount":600 becomes 600L.
        String orderId = (String) paramMap.get("orderId");
        Long amount = (long) ((Integer) paramMap.get("amount"));
        String productName = (String) paramMap.get("productName");
        String productId = (String) paramMap.get("productId");
        String ext = (String) paramMap.get("ext");

        // The order is built on the calling thread before the UI-thread hop, and the lambda
        // captures it.
        YYWOrder order = new YYWOrder(orderId, productName, amount, ext);
        order.setGoods_id(productId);
        this.context.runOnUiThread(() -> YaYaWan.getInstance().pay(context, order, new YYWPayCallBack() {
            // Each of the three outcomes is sent as PayCB, with result set to PaySuccess,
            // PayFailed or PayExit; the user and order arguments are not forwarded.
            @Override
            public void onPaySuccess(YYWUser user, YYWOrder order, Object obj) {
                logPhone("支付成功");
                //支付成功
                Map<String, Object> params = new HashMap<>();
                params.put("result", "PaySuccess");
                unityInvokeCallback("PayCB", params);
            }

            @Override
            public void onPayFailed(String str, Object obj) {
                logPhone("支付失败");
                //支付失败
                Map<String, Object> params = new HashMap<>();
                params.put("result", "PayFailed");
                unityInvokeCallback("PayCB", params);
            }

            @Override
            public void onPayCancel(String str, Object obj) {
                logPhone("支付退出");
                //支付退出
                Map<String, Object> params = new HashMap<>();
                params.put("result", "PayExit");
                unityInvokeCallback("PayCB", params);
            }
        }));
    }

    // Not part of ISdkModuleChannel, but still reachable because invoke finds any public method
    // taking a Map. All seven fields, roleLevel and roleCTime included, must be JSON strings. The
    // call runs on the caller's thread and sends no callback.
    public void SetData(Map<String, Object> paramMap) {
        //上报接口
        String roleId = (String) paramMap.get("roleId");
        String roleName = (String) paramMap.get("roleName");
        String roleLevel = (String) paramMap.get("roleLevel");
        String zoneId = (String) paramMap.get("zoneId");
        String zoneName = (String) paramMap.get("zoneName");
        String roleCTime = (String) paramMap.get("roleCTime");
        String ext = (String) paramMap.get("ext");
        YaYaWan.getInstance().setData(context, roleId, roleName, roleLevel, zoneId, zoneName, roleCTime, ext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //生命周期onCreate
        super.onCreate(savedInstanceState);
        // The SDK's onCreate runs before JPush is initialized.
        YaYaWan.getInstance().onCreate(this.context);
        //初始化JPushInterface推送平台
        JPushInterface.init(this.context);
    }


    @Override
    public void onStop() {
        //生命周期onStop
        super.onStop();
        YaYaWan.getInstance().onStop(this.context);
    }

    @Override
    public void onResume() {
        //生命周期onResume
        super.onResume();
        YaYaWan.getInstance().onResume(this.context);
    }

    @Override
    public void onPause() {
        //生命周期onPause
        super.onPause();
        YaYaWan.getInstance().onPause(this.context);
    }

    @Override
    public void onRestart() {
        //生命周期onRestart
        super.onRestart();
        YaYaWan.getInstance().onRestart(this.context);
    }

    @Override
    public void onDestroy() {
        //生命周期onDestroy
        super.onDestroy();
        YaYaWan.getInstance().onDestroy(this.context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YaYaWan.getInstance().onActivityResult(this.context, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Only the intent is passed on; this SDK call takes no activity.
        YaYaWan.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YaYaWan.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void OpenGameForum() {
        logPhone("PenGameForum");
        // The forum opens on the caller's thread, and no callback is sent.
        YaYaWan.getInstance().oPenGameForum(context);
    }

    // Does nothing, so invoke returns code 0 with no result.
    public void ExpansionInterface(Map<String, Object> paramMap) {
        //后期扩展接口对接 预留
    }

    @Override
    public void AccountLogOff(Map<String, Object> paramMap) {
        // Both uid and roleId must be strings, and the outcome comes back as AccountLogOffResult
        // with LogOffSuccess or LogOffFail.
        String uid = (String) paramMap.get("uid");
        String roleId = (String) paramMap.get("roleId");
        logPhone("AccountLogOff");
        this.context.runOnUiThread(() -> Kgame.getInstance().accountLogOff(context,uid,roleId, new YYWAccountLogOffApiCallback() {
            @Override
            public void accountLogOffSuccess(String s) {
                logPhone("MainActivity  accountLogOffSuccess");
                //注销成功
                Map<String, Object> params = new HashMap<>();
                params.put("result", "LogOffSuccess");
                unityInvokeCallback("AccountLogOffResult", params);
            }

            @Override
            public void accountLogOffFail(String s) {
                //注销失败
                Map<String, Object> params = new HashMap<>();
                params.put("result", "LogOffFail");
                unityInvokeCallback("AccountLogOffResult", params);
            }
        }));
    }

    @Override
    public void ShareGame(Map<String, Object> paramMap) {
        // Runs on the caller's thread and sends no callback; a non-string value fails the cast.
        String shareId = (String) paramMap.get("shareId");
        String shareExt = (String) paramMap.get("shareExt");
        logPhone("ShareGame");
        Kgame.getInstance().ShareGame(this.context,shareId,shareExt);
    }

    @Override
    public void AddChatMessage(Map<String, Object> paramMap) {
        // The message id is read from the snake_case key message_id.
        String message = (String) paramMap.get("message");
        String messageId = (String) paramMap.get("message_id");
        String type = (String) paramMap.get("type");
        logPhone("AddChatMessage");
        Kgame.getInstance().setPlayerChat(this.context,message,messageId,type);
    }

    @Override
    public void UpdateGuildInfo(Map<String, Object> paramMap) {
        String guildId = (String) paramMap.get("guild_id");
        String guildName = (String) paramMap.get("guild_name");
        String guildNotice = (String) paramMap.get("guild_notice");
        String type = (String) paramMap.get("type");
        logPhone("UpdateGuildInfo");
        Kgame.getInstance().setPlayerGuild(this.context,guildId,guildName,guildNotice,type);
    }

    @Override
    public void GetOaid(){
        logPhone("GetOaid");
        // Runs on the caller's thread. Success sends GetOaidResult with result Success and the
        // value under Oaid, and cancel sends result Failed with no Oaid.
        YaYaWan.getInstance().getOaid(context, new YYWApiCallback() {
            @Override
            public void onVerifySuccess(String Oaid) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", "Success");
                params.put("Oaid", Oaid);
                unityInvokeCallback("GetOaidResult", params);
            }

            @Override
            public void onVerifyCancel() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", "Failed");
                unityInvokeCallback("GetOaidResult", params);
            }
        });
    }

    @Override
    public String GetMetaDataInfo(Map<String, Object> paramMap){
        logPhone("GetMetaDataInfo");
        // Reads the key named by metaName from the application's manifest meta-data.
        // Bundle.getString returns null for an absent or non-string key, so invoke then replies
        // with no result value. NameNotFoundException falls through to the empty string below.
        String metaName = (String) paramMap.get("metaName");
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(metaName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    // These three overrides return the same 0 and empty-string values as the interface defaults.
    @Override
    public int GetChannelId() {
        return 0;
    }

    @Override
    public String GetChannelName() {
        return "";
    }

    @Override
    public int GetSubChannelId() {
        return 0;
    }
}
