/*
 * Thin bridge from Unity to the push library's own PushAgent. Each method fetches the library
 * instance with UnityPlayer.currentActivity, so a current activity must exist when any method is
 * called. init registers the app id and key, SetupPush then attaches user, server and role
 * details, and openPush and closePush relay the library's results to optional caller callbacks.
 */
package com.wellevia.function.engine.unity;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.wanmei.push.bean.GameInfo;
import com.wellevia.function.engine.unity.utils.LogUtil;

public class PushAgent {
    private static final String TAG = "wp_Function";

    private PushAgent() {

    }

    public static PushAgent getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static final PushAgent INSTANCE = new PushAgent();
    }

    public void init(String appId, String appKey) {
        LogUtil.d(TAG,"PushAgent init appId=" + appId);
        // Reached from FunctionAgent.InitSDK only when the push library class is found.
        com.wanmei.push.PushAgent.getInstance(UnityPlayer.currentActivity)
                .initAppInfo(appId, appKey);
    }

    public void SetupPush(String userId, String serverId, String roleId) {
        LogUtil.d(TAG,"PushAgent SetupPush userId=" + userId + ", serverId=" + serverId + ", roleId=" + roleId);
        // The server id defaults to 0 when it is null, empty or not an int. For example "12" gives
        // 12, while "s12" gets logged and stays 0, and setup still goes ahead.
        int serverIdInt = 0;
        if (!TextUtils.isEmpty(serverId)) {
            try {
                serverIdInt = Integer.parseInt(serverId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtil.e(TAG,"PushAgent SetupPush error serverId=" + serverId);
            }
        }
        // The library receives the GameInfo builder itself, not a built object.
        com.wanmei.push.PushAgent.getInstance(UnityPlayer.currentActivity).initGameInfo(
                new GameInfo.Builder().setUserId(userId).setServerId(serverIdInt).setRoleId(roleId)
        );
    }

    public void SwitchDebugMode(boolean enable) {
        com.wanmei.push.PushAgent.getInstance(UnityPlayer.currentActivity).setDebugMode(enable);
    }

    /**
     * The library's open callback is wrapped so that each result is logged before it is forwarded.
     * A null caller callback is allowed, and the result is then only logged.
     */
    public void openPush(FunctionCallback.OnPushOpenCallBack onPushOpenCallBack) {
        com.wanmei.push.PushAgent.getInstance(UnityPlayer.currentActivity).openPush(
                UnityPlayer.currentActivity,
                new com.wanmei.push.PushAgent.OnPushOpenCallBack() {
                    @Override
                    public void openSuccess() {
                        LogUtil.d(TAG,"PushAgent openPush openSuccess");
                        if (onPushOpenCallBack != null) {
                            onPushOpenCallBack.openSuccess();
                        }
                    }

                    @Override
                    public void openFail(int errorCode) {
                        LogUtil.e(TAG,"PushAgent openPush openFail code=" + errorCode);
                        if (onPushOpenCallBack != null) {
                            onPushOpenCallBack.openFail(errorCode);
                        }
                    }
                }
        );
    }

    /**
     * Mirrors openPush: close results are logged and then passed on to the optional caller
     * callback.
     */
    public void closePush(FunctionCallback.OnPushCloseCallBack onPushCloseCallBack) {
        com.wanmei.push.PushAgent.getInstance(UnityPlayer.currentActivity).closePush(
                UnityPlayer.currentActivity,
                new com.wanmei.push.PushAgent.OnPushCloseCallBack() {
                    @Override
                    public void closeSuccess() {
                        LogUtil.d(TAG,"PushAgent closePush closeSuccess");
                        if (onPushCloseCallBack != null) {
                            onPushCloseCallBack.closeSuccess();
                        }
                    }

                    @Override
                    public void closeFail(int errorCode) {
                        LogUtil.e(TAG,"PushAgent closePush closeFail code=" + errorCode);
                        if (onPushCloseCallBack != null) {
                            onPushCloseCallBack.closeFail(errorCode);
                        }
                    }
                }
        );
    }

}
