// Stand-in for the GDT (Tencent ads) tracking SDK wrapper: it only logs what it is told.
package com.welvitor.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.welvitor.sdk.entity.OrderInfo;

public class GDTUtils {
    private static final String TAG = "GDTUtils";

    public static void onRegister(String method) {
        Log.i(TAG, "onRegister " + method);
    }

    public static void onLogin() {
        Log.i(TAG, "onLogin");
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
}
