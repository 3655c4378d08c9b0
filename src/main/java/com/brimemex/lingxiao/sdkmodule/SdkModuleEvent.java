/*
 * Sends game analytics events to the DfgaPlatform SDK. init builds a DfgaConfig with a fixed task
 * id and then marks the module ready. After that, both logEvent overloads pass named events with
 * string maps to uploadEvent. LogEvent and the SubmitUserInfo_* methods turn loosely typed
 * parameter maps into string maps, adding the account id from UserInfoManager where needed.
 * Device-info lookups and the emulator check query the same SDK and answer through
 * unityInvokeCallback. init must run before any event is sent, because uploads are dropped until
 * then.
 */
package com.brimemex.lingxiao.sdkmodule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;
import com.brimemex.lingxiao.utils.AndroidTool;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.IDfgaCommonCallback;
import com.wellevia.dfga.sdk.bean.EmulatorInfo;

import java.util.HashMap;
import java.util.Map;

public class SdkModuleEvent extends SdkModuleBase implements ISdkModuleEvent{
    /**
     * Gates both logEvent overloads. It becomes true only after initAppInfo returns, so events
     * sent before init, or after initAppInfo throws, are discarded without error.
     */
    private boolean _isSuccess; //事件上传需要在成功初始化之后才执行
    /**
     * Passed both to the config builder and to every uploadEvent call, so the upload always
     * targets the task registered at init.
     */
    private int taskId = 11;

    public SdkModuleEvent(){
        _isSuccess = false;
    }

    @Override
    public void init(String moduleName, MainActivity context) {
        // Sets the inherited moduleName and context fields directly; context is then passed to
        // every DfgaPlatform call in this class.
        this.moduleName = moduleName;
        this.context = context;

        AccessType type = AccessType.MAIN_LAND;         //设置设备来源

        // The task version reuses the app version string from AndroidTool, and SDK debug logging
        // is switched off.
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(taskId)                          //设置manager提前注册的task id
                .setAppId(0)                                //设置manager提前注册的logx app id
                .setChannelId(184)                          //设置渠道ID
                .setTaskVersion(AndroidTool.GetAppVersion(context))     //设置当前task的版本，以当前app版本代替
                .setClientLogDomain("clientlog.example")
                .setLogxDomain(new String[]{"log1.example", "log2.example"})
                .setAccessType(type)
                .setDebugMode(false);                       //设置LOG开关

        DfgaPlatform.getInstance().initAppInfo(context, builder.build());   //调用DFGA接口传递参数，实现初始化

        // Set only after initAppInfo has returned, so upload calls that arrive earlier return
        // without sending anything.
        _isSuccess = true;
    }

    @Override
    public void LogEventRoleLogin(Map<String, Object> paramMap) {

    }

    @Override
    public void LogEventRoleCreate(Map<String, Object> paramMap) {

    }

    @Override
    public void LogEventRoleLogout(Map<String, Object> paramMap) {

    }

    @Override
    public void LogEventRoleLevel(Map<String, Object> paramMap) {

    }

    @Override
    public void LogEventRoleLoginError(Map<String, Object> paramMap) {

    }

    //事件上传
    @Override
    public void LogEvent(Map<String, Object> paramMap)
    {
        // eventName must be a String. The optional paramMap entry must be a JSON object string,
        // and each value is read with getString, so {"lv":5} becomes lv="5" and a nested object
        // arrives as its JSON text.
        String eventName = (String) paramMap.get("eventName");
        if (paramMap.containsKey("paramMap")){
            String extraMap = (String) paramMap.get("paramMap");
            JSONObject jsonObject = JSON.parseObject(extraMap);
            HashMap<String,String> param = new HashMap<>();
            for (String key : jsonObject.keySet()) {
                param.put(key, jsonObject.getString(key));
            }
            logEvent(eventName,param);
        }else {
            // Without a paramMap key the event is uploaded with an empty map.
            logEvent(eventName);
        }
    }

    //登录
    public void SubmitUserInfo_LOGIN(Map<String,Object> paramMap){
        // Each value goes through String.valueOf, so a missing key is sent as the text "null"
        // rather than left out.
        Map<String, String> param = new HashMap<>();
        param.put("uid", String.valueOf(UserInfoManager.GetInstance().getAccountId()));
        param.put("roleid", String.valueOf(paramMap.get("role_id")));
        param.put("serverid", String.valueOf(paramMap.get("zone_id")));
        param.put("level", String.valueOf(paramMap.get("role_level")));
        param.put("vip", String.valueOf(paramMap.get("vip_level")));

        logEvent("roleLoginSuccess",param);

    }
    //登出
    public void SubmitUserInfo_ROLE_EXIT(Map<String,Object> paramMap){



    }

    //用户登录失败打点
    public void SubmitUserInfo_LOGIN_ERROR(Map<String,Object> paramMap){
        // Login errors carry the server ip, port and error code in place of the role fields.
        Map<String, String> param = new HashMap<>();
        param.put("uid", String.valueOf(UserInfoManager.GetInstance().getAccountId()));
        param.put("ip", String.valueOf(paramMap.get("server_ip")));
        param.put("port", String.valueOf(paramMap.get("server_port")));
        param.put("error", String.valueOf(paramMap.get("error_code")));


        logEvent("roleLoginError",param);



    }

    //创建角色 打点
    public void SubmitUserInfo_CREATE_ROLE(Map<String,Object> paramMap){
        // Role creation sends the same five fields, from the same keys, as a login, under a
        // different event name.
        Map<String, String> param = new HashMap<>();
        param.put("uid", String.valueOf(UserInfoManager.GetInstance().getAccountId()));
        param.put("roleid", String.valueOf(paramMap.get("role_id")));
        param.put("serverid", String.valueOf(paramMap.get("zone_id")));
        param.put("level", String.valueOf(paramMap.get("role_level")));
        param.put("vip", String.valueOf(paramMap.get("vip_level")));

        logEvent("roleCreateSuccess",param);

    }


    //升级打点
    public void SubmitUserInfo_ROLE_LEVEL_CHANGE(Map<String,Object> paramMap){
        // Level changes read the keys roleid, serverid, level and vip, not the role_id style keys
        // used by login and creation, so callers must use these names.
        Map<String, String> param = new HashMap();
        param.put("uid", String.valueOf(UserInfoManager.GetInstance().getAccountId()));
        param.put("roleid", String.valueOf(paramMap.get("roleid")));
        param.put("serverid", String.valueOf(paramMap.get("serverid")));
        param.put("level", String.valueOf(paramMap.get("level")));
        param.put("vip", String.valueOf(paramMap.get("vip")));

        // The level is part of the event name, so level 12 is uploaded as roleLevelUpTo12.
        logEvent("roleLevelUpTo"+paramMap.get("level"),param);



    }

    public String GetDeviceId(){
        // Returns the SDK's ndid entry, or an empty string when the device info is null or has no
        // such key.
        String deviceId = "";
        HashMap<String, String> deviceInfos = DfgaPlatform.getInstance().getDeviceInfo(context);
        if (deviceInfos != null && deviceInfos.containsKey("ndid")) {
            deviceId = deviceInfos.get("ndid");
        }

        return deviceId;
    }

    /**
     * Uploads with an empty map; both overloads return early until init has set _isSuccess.
     */
    protected void logEvent(String event) {
        if(_isSuccess == false){
            return;
        }

        DfgaPlatform.getInstance().uploadEvent(context, taskId,event, new HashMap<String, String>());
    }

    protected void logEvent(String event, Map<String, String> param) {
        if(_isSuccess == false){
            return;
        }

        // The caller's map is passed to uploadEvent as given.
        DfgaPlatform.getInstance().uploadEvent(context, taskId,event, param);

    }

    @Override
    public void onRestart(){
        DfgaPlatform.getInstance().onRestart(context);
    }

    @Override
    public void onDestroy(){
        DfgaPlatform.getInstance().dispose(context);
    }




    /**
     * Sends the requested key back as infoKey so Unity can match the reply. infoVal is null when
     * the key is absent, or when the SDK has no device info.
     */
    public void GetDeviceInfo(Map<String,Object> paramMap){

        String infoStr = (String) paramMap.get("infoStr");
        HashMap<String,String> deviceInfos = DfgaPlatform.getInstance().getDeviceInfo(context);
        String infoStrVal = deviceInfos != null ? deviceInfos.get(infoStr) : null;

        Map<String, Object> _paramMap = new HashMap<>();
        _paramMap.put("infoKey",infoStr);
        _paramMap.put("infoVal",infoStrVal);

        this.unityInvokeCallback("GetDeviceInfo", _paramMap);
    }

    public void IdentifyAndroidEmulator(){
        // The result comes back through onCallback rather than as a return value. type is always
        // reported, and extInfo is added only when it is non-null, under the callback name
        // IdentifyAndroidEmulator.
        DfgaPlatform.getInstance().identifyAndroidEmulator(this.context, new IDfgaCommonCallback<EmulatorInfo>() {
            @Override
            public void onCallback(EmulatorInfo emulatorInfo) {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("type",emulatorInfo.getType());
                String extInfo = emulatorInfo.getExtInfo();
                if (extInfo != null) {
                    paramMap.put("extInfo",extInfo);
                }
                unityInvokeCallback("IdentifyAndroidEmulator",paramMap);
            }
        });
    }



}
