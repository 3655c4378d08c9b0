/*
 * Exposes device, app and system functions to the game layer and reports results and system events
 * back through unityInvokeCallback, each tagged with an event name. Most public methods take a Map
 * of named arguments, read their values by key and cast them, then either return a value directly
 * or send a result map later. Shared state is small: the cached package name, the last battery
 * percentage that was reported, the memory-sampling Timer and the chosen display mode id. init
 * must run first, because the other methods use the context it sets up in the base class.
 */
package com.brimemex.lingxiao.sdkmodule;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.brimemex.lingxiao.permission.PermissionData;
import com.brimemex.lingxiao.permission.PermissionsUtils;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;
import com.brimemex.lingxiao.utils.AndroidTool;
import com.brimemex.lingxiao.utils.MapUtil;
import com.brimemex.lingxiao.utils.NotchScreenTool;
import com.wellevia.component.notification.LocaleNotification;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.main.YaYaWan;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SdkModuleCommon extends SdkModuleBase {

    private String mPacketName = "";

    @Override
    public void init(String moduleName, MainActivity context) {
        // The base init must run before this.context is read on the next line.
        super.init(moduleName, context);
        // Cached once here so GetPacketName can return it without touching the context again.
        this.mPacketName = this.context.getApplicationContext().getPackageName();
        logPhone("---- packetName = " + this.mPacketName);

        // Turns on local notifications at startup, so EnableLocaleNotification only has to manage
        // the keep-live notification and its foreground service.
        LocaleNotification.enableLocalNotification(true);
    }


    public void ReStart() {
        Intent it = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code before
        // creating a new one, so repeated restarts schedule only one launch of MainActivity.
        PendingIntent restartIntent = PendingIntent.getActivity(context, 123456, it, PendingIntent.FLAG_CANCEL_CURRENT);
        //退出程序
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If the alarm service is missing, no restart is scheduled and the process still exits
        // below.
        if (mgr != null) {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        }
        // Kills the process at once; the alarm set above starts MainActivity again about one
        // second later.
        System.exit(0);
    }


    public void Exit() {
        // The activity is finished and the process killed only inside onExit, so nothing closes
        // unless the exit call invokes that callback.
        YaYaWan.getInstance().exit(context, new YYWExitCallback() {
            @Override
            public void onExit() {
                System.out.println("退出");
                context.finish();
                System.exit(0);
            }
        });

    }

    /**
     * Each known key is copied into its own typed field on the shared UserInfoManager, and absent
     * keys leave the earlier value alone.
     */
    public void SyncUserInfo(Map<String, Object> paramMap) {
        UserInfoManager userInfoManager = UserInfoManager.GetInstance();
        if (paramMap.containsKey("RoleId")) {
            userInfoManager.setRoleId(paramMap.get("RoleId").toString());
        }
        if (paramMap.containsKey("RoleName")) {
            userInfoManager.setRoleName(paramMap.get("RoleName").toString());
        }
        if (paramMap.containsKey("Lv")) {
            userInfoManager.setLv(paramMap.get("Lv").toString());
        }
        if (paramMap.containsKey("ZoneId")) {
            // ZoneId is the only value cast to Integer instead of converted with toString, so the
            // caller must pass a boxed int for this key.
            userInfoManager.setZoneId((Integer) paramMap.get("ZoneId"));
        }
        if (paramMap.containsKey("ZoneName")) {
            userInfoManager.setZoneName(paramMap.get("ZoneName").toString());
        }
        if (paramMap.containsKey("PartyName")) {
            userInfoManager.setPartyName(paramMap.get("PartyName").toString());
        }
        if (paramMap.containsKey("Balance")) {
            userInfoManager.setBalance(paramMap.get("Balance").toString());
        }
        if (paramMap.containsKey("Vip")) {
            userInfoManager.setVip(paramMap.get("Vip").toString());
        }
        if (paramMap.containsKey("RoleCreateTime")) {
            userInfoManager.setRoleCreateTime(paramMap.get("RoleCreateTime").toString());
        }
        if (paramMap.containsKey("UnionId")) {
            userInfoManager.setUnionId(paramMap.get("UnionId").toString());
        }
        if (paramMap.containsKey("ProfessionId")) {
            userInfoManager.setProfessionId(paramMap.get("ProfessionId").toString());
        }
        if (paramMap.containsKey("ProfessionName")) {
            userInfoManager.setProfessionName(paramMap.get("ProfessionName").toString());
        }
        if (paramMap.containsKey("Sex")) {
            userInfoManager.setSex(paramMap.get("Sex").toString());
        }
        if (paramMap.containsKey("Fight")) {
            userInfoManager.setFight(paramMap.get("Fight").toString());
        }
        if (paramMap.containsKey("UnionTitleId")) {
            userInfoManager.setUnionTitleId(paramMap.get("UnionTitleId").toString());
        }
        if (paramMap.containsKey("UnionTitleName")) {
            userInfoManager.setUnionTitleName(paramMap.get("UnionTitleName").toString());
        }
        if (paramMap.containsKey("FriendList")) {
            userInfoManager.setFriendList(paramMap.get("FriendList").toString());
        }
        // Every key, including the known ones above, is also stored as an extended field as its
        // string form.
        for (String key : paramMap.keySet()) {
            userInfoManager.setExtendedField(key, Objects.requireNonNull(paramMap.get(key)).toString());//所有字段同时放入自定义
        }
    }

    //同步手机信息
    public void SyncPhoneInfoToUnity() {
        logPhone("SyncPhoneInfoToUnity");
        String deviceModel = android.os.Build.MODEL;
        String versionRelease = android.os.Build.VERSION.RELEASE;
        String ram = AndroidTool.getTotalRam(context);
        String mac = AndroidTool.getAdresseMAC(context);

        String CPUFreq = AndroidTool.GetCPUFreq();
        String CPUModel = AndroidTool.GetCPUModel();
        String Hardware = android.os.Build.HARDWARE;

        // pushDeviceId and deviceType are always sent as empty strings, so the receiver gets the
        // same set of keys on every call.
        Map<String, Object> para = new HashMap<>();
        para.put("pushDeviceId", "");
        para.put("deviceModel", deviceModel);
        para.put("versionRelease", versionRelease);
        para.put("ram", ram);
        para.put("mac", mac);
        para.put("deviceType", "");
        para.put("cpuFreq", CPUFreq);
        para.put("cpuModel", CPUModel);
        para.put("buildHardware", Hardware);

        unityInvokeCallback("syncPhoneInfo", para);
    }

    //监听电量
    public void RegisterBattery() {
        // Sticky broadcast: registering delivers the current battery state at once and again on
        // each change, all handled by mBatInfoReceiver.
        context.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Defaults of 0 and 100 keep the division in onBatteryInfoReceiver from dividing
                // by zero when the extras are missing.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                onBatteryInfoReceiver(level, scale);
            }
        }
    };


    /**
     * Starts at -100 so that the first reading, which is always 0 to 100, differs by at least 3
     * and is always reported.
     */
    private int lastBattery = -100;

    /**
     * Converts the level to a percentage and reports it only when it has moved at least 3 points
     * since the last report: with level 57 and scale 100 the result is 57, then 58 is skipped, and
     * 60 is sent.
     */
    private void onBatteryInfoReceiver(int intLevel, int intScale) {
        int curBattery = intLevel * 100 / intScale;
        if (curBattery == lastBattery) {
            return;
        }
        //小于差值不同步
        int preSethold = 3;
        if (Math.abs(curBattery - lastBattery) < preSethold) {
            return;
        }
        // Updated only when a value is sent, so slow drift adds up until it reaches the 3-point
        // threshold.
        lastBattery = curBattery;
        String curBatteryStr = String.valueOf(curBattery);
        Map<String, Object> para = new HashMap<>();
        para.put("battery", curBatteryStr);
        unityInvokeCallback("battery", para);
    }


    //获取相册目录
    public String MakePhotoDir() {
        // Returns the public DCIM path as a string and does not create the directory.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        logPhone("MakePhotoDir = " + dir);
        return dir;
    }

    //内存监控
    Timer timer = null;

    /**
     * isDebug true starts one timer that calls SyncMemory right away and then every 1000 ms; false
     * stops it and clears the field so a later true can start a new one.
     */
    public void DebugMemory(Map<String, Object> map) {

        boolean isDebug = (boolean) map.get("isDebug");

        if (!isDebug) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else {
            if (timer == null) {
                timer = new Timer();
            } else {
                // A timer is already running, so repeated enable calls do not start a second one.
                return;
            }
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    SyncMemory();
                }
            }, 0, 1000);
        }
    }

    public void SyncMemory() {
        //获得ActiivtyManager服务的对象
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //Debug.MemoryInfo对象的数组，每个item代表一个进程，实际中这里很可能只有一个进程
        Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        // Only one pid is passed in, so this normally sends a single memory event per call.
        for (Debug.MemoryInfo pidMemoryInfo : memInfo) {
            int totalPrivateDirty = pidMemoryInfo.getTotalPrivateDirty();
            int totalSharedDirty = pidMemoryInfo.getTotalSharedDirty();
            int totalPss = pidMemoryInfo.getTotalPss();
            Map<String, Object> para = new HashMap<>();
            // Values are in kilobytes as Debug.MemoryInfo reports them; private dirty is sent as
            // USS and shared dirty under the RSS key.
            para.put("USS", totalPrivateDirty);
            para.put("RSS", totalSharedDirty);
            para.put("PSS", totalPss);
            unityInvokeCallback("memory", para);
        }
    }

    public String GetManufacture() {
        return android.os.Build.MANUFACTURER;
    }

    public boolean IsNotch() {
        return NotchScreenTool.isNotch(context);
    }

    public int GetAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String GetAppVersion() {
        return AndroidTool.GetAppVersion(context);
    }

    public int GetAppVersionCode() {
        return AndroidTool.GetAppVersionCode(context);
    }

    /**
     * Returns false and creates the OBB directory when it is missing; otherwise it checks for the
     * main expansion file of the installed version code.
     */
    public boolean CheckObbExists() {
        String expPath = context.getObbDir().getPath();
        File obb = new File(expPath);

        if (!obb.exists()) {
            obb.mkdir();
            return false;
        } else {
            return getExpansionAPKFileName(getVersionCode(context));
        }
    }

    private boolean getExpansionAPKFileName(int versionCode) {
        // Builds the path as main.<versionCode>.<packageName>.obb inside the OBB directory, for
        // example main.12.<package>.obb for version code 12.
        String fileName = context.getObbDir() + "/main." + versionCode + "." + context.getPackageName() + ".obb";
        File file = new File(fileName);
        logPhone(fileName);
        return file.exists();
    }

    private synchronized static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails, so the OBB check would then look for a main.0 file.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Reads and casts the six arguments from the map, then hands them to the typed overload;
     * requestCode must be a boxed int.
     */
    public void CheckPermissionNew(Map<String, Object> paramMap) {
        CheckPermissionNew(
                (int) paramMap.get("requestCode"),
                (String) paramMap.get("permissionName"),
                (String) paramMap.get("permissionDes"),
                (String) paramMap.get("tipStrFirst"),
                (String) paramMap.get("tipStrDenied"),
                (String) paramMap.get("tipStrAlwaysDenied"));
    }

    private void CheckPermissionNew(int requestCode, String permissionName, String permissionDes, String tipStrFirst, String tipStrDenied, String tipStrAlwaysDenied) {
        LinkedHashMap<String, String> paramLinkedHashMap = new LinkedHashMap<>();
        // Maps the single permission name to its description so the result callback can turn
        // permission names back into readable labels.
        paramLinkedHashMap.put(permissionName, permissionDes);

        PermissionData permissionData = new PermissionData();
        permissionData.paramLinkedHashMap = paramLinkedHashMap;
        permissionData.RequestCode = requestCode;
        // The order of the three tips is kept: first request, after a denial, and after a
        // permanent denial.
        permissionData.tipInfos = new String[]{tipStrFirst, tipStrDenied, tipStrAlwaysDenied};
        PermissionsUtils.getInstance().chekPermissions(context, permissionData, permissionsResult, true);
    }

    /**
     * Receives the result for a request made through CheckPermissionNew, joins each result list,
     * and sends it with the original requestCode so the caller can match it to the request.
     */
    private PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void callbackPermissons(PermissionData permissionData) {
            String grantedStr = "";
            String deniedStr = "";
            String grantedName = "";
            String deniedName = "";
            LinkedHashMap<String, String> paramLinkedHashMap = permissionData.paramLinkedHashMap;
            for (int i = 0; i < permissionData.deniedPermissions.size(); i++) {
                // Labels are joined with 、 only for logging; the strings sent back hold raw
                // permission names, each followed by a comma, for example
                // "android.permission.CAMERA,".
                deniedName += paramLinkedHashMap.get(permissionData.deniedPermissions.get(i)) + "、";
                deniedStr += permissionData.deniedPermissions.get(i) + ",";
            }
            logPhone("PermissionsUtils不通过:" + deniedName);
            //PermissionsUtils不通过且不再询问
            String permanentlyName = "";
            String permanentlyStr = "";
            for (int i = 0; i < permissionData.permanentlyDeniedPermissions.size(); i++) {
                permanentlyName += paramLinkedHashMap.get(permissionData.permanentlyDeniedPermissions.get(i)) + "、";
                permanentlyStr += permissionData.permanentlyDeniedPermissions.get(i) + ",";
            }
            logPhone("PermissionsUtils不通过且不再询问:" + permanentlyName);
            //PermissionsUtils通过
            for (int i = 0; i < permissionData.grantedPermissions.size(); i++) {
                grantedName += paramLinkedHashMap.get(permissionData.grantedPermissions.get(i)) + "、";
                grantedStr += permissionData.grantedPermissions.get(i) + ",";
            }
            logPhone("PermissionsUtils通过:" + grantedName);

            Map<String, Object> map = new HashMap<>();
            map.put("requestCode", permissionData.RequestCode);
            map.put("grantedStr", grantedStr);
            map.put("deniedStr", deniedStr);
            map.put("permanentlyDeniedStr", permanentlyStr);
            unityInvokeCallback("permission", map);
        }
    };

    public boolean IsSimulator() {
        return AndroidTool.IsSimulator(context);
    }

    public String GetPacketName() {
        return mPacketName;
    }


    public boolean CheckPackage(Map<String, Object> map) {
        String packageName = (String) map.get("packageName");
        return AndroidTool.IsPackageInstalled(context, packageName);
    }

    public String GetUnityThreadId() {
        return String.valueOf(android.os.Process.myTid());
    }


    //固定fps
    public void SetDeviceFPS(Map<String, Object> map) {
        // Display modes and preferredDisplayModeId need API 23 (M), so older devices skip this
        // call without doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int fpsvalue = (int) map.get("fpsvalue");
            logPhone("SetDeviceFPS " + fpsvalue);
            final WindowManager.LayoutParams newlp = context.getWindow().getAttributes();
            // Resolves the requested refresh rate to a display mode id, falling back to the
            // current mode when nothing matches.
            int targetId = getModeId(fpsvalue);
            newlp.preferredDisplayModeId = targetId;
            logPhone("preferredDisplayModeId  " + newlp.preferredDisplayModeId);
            preferredDisplayModeId = targetId;

            try {
                // The layout update is posted to the UI thread because the window's views may only
                // be changed from that thread; the catch covers only the posting step.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.getWindowManager().updateViewLayout(context.getWindow().peekDecorView(), newlp);
                        logPhone("set Android preferredDisplayModeId " + targetId);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int getModeId(int fpsvalue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            Display.Mode[] modes = display.getSupportedModes();
            for (int i = 0; i < modes.length; i++) {
                Display.Mode mode = modes[i];
                logPhone("currentModeId: " + display.getMode().getModeId());
                logPhone("modeList " + i + " id:" + mode.getModeId() +
                        " :Width:" + mode.getPhysicalWidth() + " height:" + mode.getPhysicalHeight() +
                        " fps:" + mode.getRefreshRate());

                // A mode matches only if its physical width equals the current mode's width and
                // its refresh rate is within 0.1 of the request, so 60 matches a 59.94 Hz mode and
                // a change of resolution is avoided.
                if (display.getMode().getPhysicalWidth() == mode.getPhysicalWidth() && Math.abs(mode.getRefreshRate() - fpsvalue) < 0.1) {
                    return mode.getModeId();
                }
            }
            // No match keeps the current mode, so an unsupported fps value leaves the refresh rate
            // as it is.
            return display.getMode().getModeId();
        } else {
            return 0;
        }
    }

    public void GetDeviceDisplayModels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            Display.Mode[] modes = display.getSupportedModes();

            String models = "";
            for (int i = 0; i < modes.length; i++) {
                Display.Mode mode = modes[i];

                if (i > 0) {
                    models = models.concat(";");
                }
                // Builds entries separated by semicolons, such as
                // "id:1,width:1080,height:2400,fps:60.0;id:2,...", in the order the display
                // returns them.
                models = models.concat("id:" + mode.getModeId()
                    + ",width:" + mode.getPhysicalWidth()
                    + ",height:" + mode.getPhysicalHeight()
                    + ",fps:" + mode.getRefreshRate());
            }
            logPhone("GetDeviceDisplayModels:" + models);
            Map<String, Object> map = new HashMap<>();
            map.put("models", models);
            unityInvokeCallback("GetDeviceDisplayModels", map);
        }
    }

    private int preferredDisplayModeId = 0;

    public boolean IsHarmonyOS() {
        // Either check alone is enough to report true.
        return AndroidTool.IsHarmonyOS() || AndroidTool.CheckHarmonyVersion();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so PermissionsUtils can handle results, for example returning from a settings
        // screen after a permanent denial.
        PermissionsUtils.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity does not close and the game
            // handles back through the keycodeBack event.
            unityInvokeCallback("keycodeBack", null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Only the levels sent while the app is running in the foreground are forwarded;
        // background and UI-hidden trim levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            Map<String, Object> para = new HashMap<>();
            para.put("level", level);
            unityInvokeCallback("onTrimMemory", para);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityInvokeCallback("onLowMemory", null);
    }


    public void copyToClipboard(Map<String, Object> map) {
        String value = (String) map.get("copyvalue");
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is fixed; only the text from copyvalue is placed on the clipboard.
        ClipData clipData = ClipData.newPlainText("Label", value);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public void EnableLocaleNotification(Map<String, Object> map) {
        boolean enabled = MapUtil.getBoolean(map, "enabled");
        String msg = MapUtil.getString(map, "msg");

        logPhone("EnableLocaleNotification enabled:" + enabled);

        // Enabling starts the foreground service and then posts the keep-live notification with
        // msg; disabling stops it with one call.
        if (enabled) {
            LocaleNotification.enableForegroundService(true);
            LocaleNotification.sendKeepLiveNotification(msg);
        } else {
            LocaleNotification.killKeepLive();
        }
    }
}
