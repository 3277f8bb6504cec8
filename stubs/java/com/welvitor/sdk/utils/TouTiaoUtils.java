// Stand-in for the TouTiao (Ocean Engine) ad/tracking SDK wrapper: it only logs what it is told.
package com.welvitor.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.welvitor.sdk.entity.OrderInfo;

public class TouTiaoUtils {
    private static final String TAG = "TouTiaoUtils";

    public static void iniTouTiao(Activity activity, String appId) {
        Log.i(TAG, "init appId=" + appId);
    }

    public static void onRegister(String method) {
        Log.i(TAG, "onRegister " + method);
    }

    public static void onLogin() {
        Log.i(TAG, "onLogin");
    }

    public static void onPay(OrderInfo orderInfo, String payType) {
        Log.i(TAG, "onPay " + payType + " order=" + orderInfo.getOrderid() + " amount=" + orderInfo.getPayAmount());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }
}
