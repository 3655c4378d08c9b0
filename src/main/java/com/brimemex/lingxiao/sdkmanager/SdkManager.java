/*
 * Routes string-based calls from Unity to named SDK modules and sends their results back. init
 * stores the activity and a name-to-module map, and calls each module's init. invoke then parses
 * the JSON argument and calls the module's public method of that name by reflection. It returns a
 * JSON string holding a numeric code and, on success, the method's return value. Modules report
 * asynchronous results through unityInvokeCallback, which packs them into one JSON string for the
 * Unity object SdkListener, and every activity lifecycle event is forwarded to all registered
 * modules, so before init those events reach no module.
 */
package com.brimemex.lingxiao.sdkmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.brimemex.lingxiao.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sdk管理器
 */
@SuppressWarnings({"unused"})
public class SdkManager implements ISdkModuleLifeCycle {
    // Target object and method names passed to the activity's UnitySendMessage: invoke callbacks
    // go to InvokeCallBack and the init outcome goes to SdkInitCallBack.
    static final String UNITY_OBJ_NAME = "SdkListener";
    static final String UNITY_INVOKE_CALL_BACK = "InvokeCallBack";
    static final String UNITY_SDK_INIT_CALL_BACK = "SdkInitCallBack";

    // Created lazily on the first getInstance call; SdkModuleBase reaches the same instance to
    // send callbacks.
    private static SdkManager instance;
    // Maps a module name to its module; invoke looks moduleName up here, and the lifecycle hooks
    // walk its values in HashMap order, which is unspecified.
    private final Map<String, ISdkModule> moduleMap = new HashMap<>();
    // Null until init; logPhone and unityInvokeCallback skip their work while it is null.
    private MainActivity context;

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }

        return instance;
    }

    // Clears earlier registrations, then registers and initializes modules in list order. The
    // context is set first so a module's init can already send messages through this manager. With
    // a duplicate name, both modules get init but only the later one stays in the map.
    public void init(MainActivity context, List<Pair<String, ISdkModule>> moduleList) {
        this.context = context;

        moduleMap.clear();
        for (Pair<String, ISdkModule> pair : moduleList) {
            moduleMap.put(pair.first, pair.second);
            pair.second.init(pair.first, this.context);
        }
    }

    // Copies the given map, so later changes to the caller's map don't affect routing, then
    // initializes the modules in the internal map's iteration order rather than the caller's.
    public void init(MainActivity context, Map<String, ISdkModule> moduleMap) {
        this.context = context;

        this.moduleMap.clear();
        this.moduleMap.putAll(moduleMap);

        for (Map.Entry<String, ISdkModule> entry : this.moduleMap.entrySet()) {
            entry.getValue().init(entry.getKey(), this.context);
        }
    }

    public String invoke(String moduleName, String funcName, String paramJsonStr) {
        logPhone(String.format("SdkManager Invoke(%s, %s, %s)", moduleName, funcName, paramJsonStr));

        // An unknown name returns {"code":-1} without touching any module.
        if (!moduleMap.containsKey(moduleName)) {
            logPhone(String.format("SdkManager Invoke Invalid moduleName:%s", moduleName));
            return getJSONStringByCode(ErrorCode.FAIL_MODULE_NOT_FOUND);
        }

        ISdkModule module = moduleMap.get(moduleName);
        // Catches a name registered with a null module, which containsKey accepts; the reply is
        // the same -1.
        if (module == null) {
            logPhone(String.format("SdkManager Invoke module not found:%s", moduleName));
            return getJSONStringByCode(ErrorCode.FAIL_MODULE_NOT_FOUND);
        }

        ErrorCode errorCode = ErrorCode.FAIL_UNKNOWN;
        try {
            HashMap<String, Object> returnObjectMap = new HashMap<>();
            // When the parsed argument is null, ClassUtils.Invoke looks up a public no-argument
            // method; otherwise it looks for a public method taking one Map, which the parsed
            // JSONObject satisfies. So sending "{}" to GetChannelId, which takes no Map, fails the
            // lookup and returns code -2.
            Object retObj = ClassUtils.Invoke(module, funcName, JSON.parseObject(paramJsonStr));
            // On success the reply carries code 0 and the method's return value under result;
            // GetChannelId, for example, gives code 0 and result 0.
            returnObjectMap.put(KEY_CODE, ErrorCode.SUCCESS.getValue());
            returnObjectMap.put(KEY_RESULT, retObj);
            return JSON.toJSONString(returnObjectMap);
        } catch (NoSuchMethodException e) {
            logPhone("SdkManager Invoke NoSuchMethodException");
            errorCode = ErrorCode.FAIL_NO_SUCH_METHOD_EXCEPTION;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            logPhone("SdkManager Invoke IllegalAccessException");
            errorCode = ErrorCode.FAIL_ILLEGAL_ACCESS_EXCEPTION;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            logPhone("SdkManager Invoke InvocationTargetException");
            errorCode = ErrorCode.FAIL_INVOCATION_TARGET_EXCEPTION;
            e.printStackTrace();
        } catch (Exception e) {
            logPhone("SdkManager Invoke Exception");
            errorCode = ErrorCode.FAIL_UNKNOWN;
            e.printStackTrace();
        }

        return getJSONStringByCode(errorCode);
    }

    static final String KEY_FUNC_NAME = "funcName";
    static final String KEY_MODULE_NAME = "moduleName";
    static final String KEY_RESULT = "result";
    static final String KEY_CODE = "code";
    static final String RESULT_SUCCESS = "success";
    static final String RESULT_FAILURE = "failure";

    // Wraps a module's asynchronous result for Unity and drops it silently while context is null.
    public void unityInvokeCallback(String moduleName, String funcName, Map<String, Object> resultMap) {
        if (this.context == null) {
            return;
        }
        HashMap<String, Object> temp = new HashMap<>();
        temp.put(KEY_MODULE_NAME, moduleName);
        temp.put(KEY_FUNC_NAME, funcName);
        // resultMap is serialized to its own JSON string and stored as a string value, so Unity
        // must parse result a second time. For example, ("channel", "LoginCB",
        // {result=LoginCancel}) sends moduleName channel, funcName LoginCB and result as the
        // string {"result":"LoginCancel"}. A null resultMap leaves the result key out.
        if (resultMap != null) {
            temp.put(KEY_RESULT, JSON.toJSONString(resultMap));
        }
        //unity java的接口，只接受一个string类型的参数，这里将所有参数封装成一个字符串
        String jsonStr = JSON.toJSONString(temp);
        logPhone(String.format("SdkManager UnityInvokeCallback jsonStr:%s", jsonStr));
        this.context.UnitySendMessage(UNITY_OBJ_NAME, UNITY_INVOKE_CALL_BACK, jsonStr);
    }

    // Sends the plain string success or failure, not JSON, to SdkInitCallBack.
    public void onSdkInitFinished(boolean isSuccess) {
        this.context.UnitySendMessage(UNITY_OBJ_NAME, UNITY_SDK_INIT_CALL_BACK, isSuccess ? RESULT_SUCCESS : RESULT_FAILURE);
    }


    // Log lines sent before init are dropped.
    private void logPhone(String log) {
        if (context != null) {
            context.LogPhone(log);
        }
    }

    // Numeric values for the code field of invoke's reply: 0 for success and negative numbers for
    // failures.
    enum ErrorCode {
        SUCCESS(0),
        FAIL_MODULE_NOT_FOUND(-1),
        FAIL_NO_SUCH_METHOD_EXCEPTION(-2),
        FAIL_JSON_EXCEPTION(-3),
        FAIL_ILLEGAL_ACCESS_EXCEPTION(-4),
        FAIL_INVOCATION_TARGET_EXCEPTION(-5),
        FAIL_CLASS_NOT_FOUND_EXCEPTION(-6),
        FAIL_UNKNOWN(Integer.MIN_VALUE);

        ErrorCode(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return this.value;
        }
    }

    // Builds a failure reply that carries only the code, such as {"code":-2}.
    private static String getJSONStringByCode(ErrorCode e) {
        HashMap<String, Object> temp = new HashMap<>();
        temp.put(KEY_CODE, e.getValue());
        return JSON.toJSONString(temp);
    }


    /////////////////////////////////////////////////  activity life cycle //////////////////////////////////////////////////////////

    @Override
    public void onAttachedToWindow() {
        for (ISdkModule module : moduleMap.values()) {
            module.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        for (ISdkModule module : moduleMap.values()) {
            module.onDetachedFromWindow();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (ISdkModule module : moduleMap.values()) {
            module.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onRestart() {
        for (ISdkModule module : moduleMap.values()) {
            module.onRestart();
        }
    }

    @Override
    public void onStart() {
        for (ISdkModule module : moduleMap.values()) {
            module.onStart();
        }
    }

    @Override
    public void onResume() {
        for (ISdkModule module : moduleMap.values()) {
            module.onResume();
        }
    }

    @Override
    public void onPause() {
        for (ISdkModule module : moduleMap.values()) {
            module.onPause();
        }
    }

    @Override
    public void onStop() {
        for (ISdkModule module : moduleMap.values()) {
            module.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (ISdkModule module : moduleMap.values()) {
            module.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (ISdkModule module : moduleMap.values()) {
            module.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (ISdkModule module : moduleMap.values()) {
            module.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (ISdkModule module : moduleMap.values()) {
            module.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ISdkModule module : moduleMap.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ISdkModule module : moduleMap.values()) {
            module.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The |= operator keeps calling every module even after one returns true, and the result
        // is true if any module handled the key.
        boolean retVal = false;
        for (ISdkModule module : moduleMap.values()) {
            retVal |= module.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ISdkModule module : moduleMap.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (ISdkModule module : moduleMap.values()) {
            module.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (ISdkModule module : moduleMap.values()) {
            module.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        for (ISdkModule module : moduleMap.values()) {
            module.onLowMemory();
        }
    }

    /////////////////////////////////////////////////  activity life cycle //////////////////////////////////////////////////////////
}
