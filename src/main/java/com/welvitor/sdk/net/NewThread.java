/*
 * Wraps NormalThread. Its raw success text goes to onResult, which parses the JSON envelope and
 * maps it onto ForResult, while network failures pass straight through. Subclasses override
 * onResult to handle the text differently.
 */
package com.welvitor.sdk.net;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 后台线程发 POST；返回 {code, message, data}，code 为 1 时 onSuccess(message, data)，否则 onError(code, message)
 */
public class NewThread {

    public void excute4Post(Activity activity, String url, final ForResult forResult, Map<String, String> params) {
        new NormalThread().excute4Post(activity, url, new NetBase() {
            @Override
            public void beginOnNetWork(String url) {
                forResult.beginOnNetWork(url);
            }

            @Override
            public void succeedOnResult(String url, String result) {
                onResult(forResult, result);
            }

            @Override
            public void failedOnError(String url, int errorCode, String errorMsg) {
                // Network failures keep NormalThread's code, ERROR_NET, and its message.
                forResult.onError(errorCode, errorMsg);
            }
        }, params);
    }

    protected void onResult(ForResult forResult, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // getInt throws when the status field is missing or not numeric, and that lands in the
            // catch below.
            int code = obj.getInt(ConstantApi.RETURNCODE);
            if (code == ConstantApi.SUCCESS) {
                forResult.onSuccess(obj.optString(ConstantApi.MSG), obj.optString(ConstantApi.DATA));
            } else {
                forResult.onError(code, obj.optString(ConstantApi.MSG));
            }
        } catch (JSONException e) {
            // Malformed replies share ERROR_NET (-1) with network failures, so callers see both as
            // code -1.
            forResult.onError(NormalThread.ERROR_NET, "数据异常");
        }
    }
}
