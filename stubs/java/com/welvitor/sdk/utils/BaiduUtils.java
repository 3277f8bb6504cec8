// Stand-in for the Baidu ad/tracking SDK wrapper: it only logs what it is told.
package com.welvitor.sdk.utils;

import android.util.Log;

import com.welvitor.sdk.entity.OrderInfo;

import java.util.Arrays;

public class BaiduUtils {
    private static final String TAG = "BaiduUtils";

    public static void onRegister(String account) {
        Log.i(TAG, "onRegister " + account);
    }

    public static void onLogin(String account) {
        Log.i(TAG, "onLogin " + account);
    }

    public static void onCreateRole(String roleName) {
        Log.i(TAG, "onCreateRole " + roleName);
    }

    public static void onUpdateLevel(String roleName, String level) {
        Log.i(TAG, "onUpdateLevel " + roleName + " " + level);
    }

    public static void onOrderSubmit(OrderInfo orderInfo) {
        Log.i(TAG, "onOrderSubmit order=" + orderInfo.getOrderid() + " amount=" + orderInfo.getPayAmount());
    }

    public static void onPay(OrderInfo orderInfo) {
        Log.i(TAG, "onPay order=" + orderInfo.getOrderid() + " amount=" + orderInfo.getPayAmount());
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
