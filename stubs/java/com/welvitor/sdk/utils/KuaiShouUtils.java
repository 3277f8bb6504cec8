// Stand-in for the KuaiShou ad/tracking SDK wrapper: it only logs what it is told.
package com.welvitor.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.welvitor.sdk.entity.OrderInfo;

public class KuaiShouUtils {
    private static final String TAG = "KuaiShouUtils";

    public static void initKuaiShou(Activity activity, String appId, String appName) {
        Log.i(TAG, "init appId=" + appId + " appName=" + appName);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }

    public static void onCreateRole(String roleName) {
        Log.i(TAG, "onCreateRole " + roleName);
    }

    public static void onUpdateLevel(String level) {
        Log.i(TAG, "onUpdateLevel " + level);
    }

    public static void onOrderSubmit(OrderInfo orderInfo) {
        Log.i(TAG, "onOrderSubmit order=" + orderInfo.getOrderid() + " amount=" + orderInfo.getPayAmount());
    }

    public static void onPay(OrderInfo orderInfo) {
        Log.i(TAG, "onPay order=" + orderInfo.getOrderid() + " amount=" + orderInfo.getPayAmount());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }
}
