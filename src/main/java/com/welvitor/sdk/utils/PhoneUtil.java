/*
 * Gathers device facts. Identifiers and model come from DeviceUtils or the secure settings, while
 * screen size, network type, battery level and memory are read through the given Activity. Each
 * method stands alone and reads fresh values on every call.
 */
package com.welvitor.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mw.sdk.utils.DeviceUtils;

/**
 * 设备信息
 */
public class PhoneUtil {

    public static String getIEMI(Context context) {
        return DeviceUtils.getImei(context);
    }

    public static String getPhoneModel() {
        return DeviceUtils.getPhoneModel();
    }

    public static String getOS() {
        return DeviceUtils.getOsVersion();
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 屏幕分辨率，如 1080*1920
     */
    public static String getMetrics(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 网络类型，无网络时为 none
     */
    public static String getConnectyep(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both end up as "none".
        // Otherwise the network's type name is returned.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }

    /**
     * 电量百分比，取不到时为 0
     */
    public static int getBattery(Activity activity) {
        // Registering a null receiver for the sticky battery broadcast only returns the last sent
        // intent; it does not subscribe to later ones.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: level 45 on scale 50 gives 45*100/50 = 90. Integer division truncates, and a
        // zero or negative scale returns 0 instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : 0;
    }

    public static long getTotalMemory(Activity activity) {
        return getMemoryInfo(activity).totalMem;
    }

    public static long getAvailMemory(Activity activity) {
        return getMemoryInfo(activity).availMem;
    }

    /**
     * Fills a new MemoryInfo on each call, so total and available memory come from separate
     * snapshots, both in bytes.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Activity activity) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * OAID 由移动安全联盟的 SDK 提供，本工程不带该 SDK，所以为空
     */
    public static String getOaid(Activity activity) {
        return "";
    }
}
