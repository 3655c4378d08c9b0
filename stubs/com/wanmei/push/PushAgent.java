/*
 * Stand-in for the push SDK (its push server is not rebuilt here): it keeps the app and game info and
 * whether push is on, logs them under the tag "WanmeiPush", and answers open and close with success,
 * or with NO_APP_INFO when initAppInfo was never called.
 */
package com.wanmei.push;

import android.content.Context;
import android.util.Log;

import com.wanmei.push.bean.GameInfo;

public class PushAgent {
    public static final int NO_APP_INFO = -1;
    private static final String TAG = "WanmeiPush";
    private static PushAgent instance;
    private String appId;
    private GameInfo.Builder gameInfo;
    private boolean pushOn;

    public interface OnPushOpenCallBack {
        void openSuccess();

        void openFail(int errorCode);
    }

    public interface OnPushCloseCallBack {
        void closeSuccess();

        void closeFail(int errorCode);
    }

    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void initAppInfo(String appId, String appKey) {
        this.appId = appId;
        Log.i(TAG, "initAppInfo appId=" + appId);
    }

    public void initGameInfo(GameInfo.Builder gameInfo) {
        this.gameInfo = gameInfo;
        Log.i(TAG, "initGameInfo " + gameInfo);
    }

    public void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode " + debugMode);
    }

    public void openPush(Context context, OnPushOpenCallBack callBack) {
        if (appId == null) {
            callBack.openFail(NO_APP_INFO);
            return;
        }
        pushOn = true;
        Log.i(TAG, "pushOn=" + pushOn + " for " + gameInfo);
        callBack.openSuccess();
    }

    public void closePush(Context context, OnPushCloseCallBack callBack) {
        if (appId == null) {
            callBack.closeFail(NO_APP_INFO);
            return;
        }
        pushOn = false;
        Log.i(TAG, "pushOn=" + pushOn + " for " + gameInfo);
        callBack.closeSuccess();
    }
}
