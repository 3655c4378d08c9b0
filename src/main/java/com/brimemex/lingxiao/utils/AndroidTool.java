/*
 * Static helpers that answer questions about the installed package, the hardware and the running
 * process. Version data comes from PackageManager, memory and foreground state from
 * ActivityManager, and CPU data from kernel files. The OS checks use reflection so the code still
 * runs where the probed classes do not exist. Most helpers fold a failure into a neutral value
 * ("", 0 or false) rather than throwing.
 */
package com.brimemex.lingxiao.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Device and package queries for the modules.
 */
public class AndroidTool {

    public static String GetAppVersion(Context context) {
        try {
            // versionName of this package. An empty string comes back only when the package lookup
            // fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int GetAppVersionCode(Context context) {
        try {
            // The integer versionCode, or 0 when the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // Total memory in bytes.
    public static String getTotalRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Returned as a decimal string, e.g. a 4 GiB device gives "4294967296".
        return String.valueOf(memoryInfo.totalMem);
    }

    public static String getAdresseMAC(Context context) {
        // A missing WifiManager, connection info or address each give "".
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    // Maximum frequency of the first core in kHz, "" where the kernel does not report it.
    public static String GetCPUFreq() {
        String freq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // readFirstLine gives null on a read failure or an empty file, and that becomes "".
        // Example: "1800000" means 1.8 GHz.
        return freq == null ? "" : freq.trim();
    }

    // The "Hardware" or "model name" entry of /proc/cpuinfo, "" where it has neither.
    public static String GetCPUModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // The first line with either key wins. colon > 0 skips lines with no colon (-1) or
                // with one in the first position. Example: "model name\t: X" gives "X" after the
                // trim.
                if (colon > 0 && (line.startsWith("Hardware") || line.startsWith("model name"))) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            // The stack trace is printed and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // readLine returns null at end of file, so an empty file also gives null.
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean IsSimulator(Context context) {
        // True when any one marker matches. Example: HARDWARE "ranchu" alone is enough. PRODUCT
        // matches "sdk" anywhere in the string.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }

    public static boolean IsPackageInstalled(Context context, String packageName) {
        try {
            // Flags of 0 fetch no extra data; the only thing checked is whether the lookup throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // HarmonyOS reports its brand through com.huawei.system.BuildEx.getOsBrand().
    public static boolean IsHarmonyOS() {
        try {
            // Any failure, including the class not existing, gives false. A null brand becomes
            // "null" through String.valueOf and so also gives false. The comparison ignores case.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Exception e) {
            return false;
        }
    }

    // HarmonyOS sets the hw_sc.build.platform.version system property.
    public static boolean CheckHarmonyVersion() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // SystemProperties is a hidden class, reached by reflection. An empty value means the
            // property is unset.
            Object version = systemProperties.getMethod("get", String.class).invoke(null, "hw_sc.build.platform.version");
            return version != null && !version.toString().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares process names to the package name, so only a process named exactly after the
     * package counts. The first match decides, and only IMPORTANCE_FOREGROUND counts: a visible or
     * service importance returns false. A null list or no match also gives false.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (context.getPackageName().equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
