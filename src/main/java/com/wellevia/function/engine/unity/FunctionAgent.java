/*
 * Entry point for Unity code that detects, by class lookup, whether the share and push libraries
 * are present and forwards initialization and debug switching only to the agents whose library is
 * there. InitSDK hands the app id and key to both agents, so it must run before they are used.
 */
package com.wellevia.function.engine.unity;

import com.wellevia.function.engine.unity.utils.LogUtil;

public class FunctionAgent {
    public static final String TAG = "wp_Function";
    private FunctionAgent() {

    }

    public static FunctionAgent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The single instance is built when getInstance first loads this holder class, and the JVM
     * runs that initialization once.
     */
    private static class Holder {
        public static final FunctionAgent INSTANCE = new FunctionAgent();
    }

    public void SwitchDebugMode(boolean enable) {
        LogUtil.setDebug(enable);
        LogUtil.d(TAG, "switchDebugMode enable=" + enable);
        // The lookup runs again on every call, so the result is never cached.
        if (containPush()) {
            PushAgent.getInstance().SwitchDebugMode(enable);
        }
    }

    public void InitSDK(String appId, String appKey, FunctionCallback.InitCallback callback) {
        LogUtil.setDebug(true);
        LogUtil.d(TAG, "appId=" + appId);
        if (containShare()) {
            ShareAgent.getInstance().init(appId, appKey, callback);
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
        // Push init runs whether share init succeeded, failed or is still pending.
        if (containPush()) {
            PushAgent.getInstance().init(appId, appKey);
        }
    }

    private boolean containShare() {
        boolean enable;
        try {
            // The class is only located, not used; any Exception from the lookup counts as the
            // library being absent.
            Class.forName("com.brimemex.oneshare.open.OneShareAPI");
            enable = true;
        } catch (Exception e) {
            enable = false;
        }
        LogUtil.d(TAG, "hasShare enable=" + enable);
        return enable;
    }

    private boolean containPush() {
        boolean enable;
        try {
            Class.forName("com.wanmei.push.PushAgent");
            enable = true;
        } catch (Exception e) {
            enable = false;
        }
        LogUtil.d(TAG, "hasPush enable=" + enable);
        return enable;
    }
}
