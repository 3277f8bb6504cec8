// Stand-in for the Alipay app-payment SDK (billing): no payment is ever made, every call answers
// "cancelled by the user" (resultStatus 6001), i.e. unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, "pay " + orderInfo);
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
