/*
 * Starts a fresh thread per request and runs HttpUtil.post there, then posts the outcome to the
 * main thread through a shared static Handler.
 */
package com.welvitor.sdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welvitor.sdk.utils.LogUtil;

import java.util.Map;

/**
 * 后台线程发 POST，在主线程把原始返回内容交给 NetBase
 */
public class NormalThread {
    private static final String TAG = "NormalThread";
    public static final int ERROR_NET = -1; // 网络错误
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public void excute4Post(Activity activity, final String url, final NetBase netBase, final Map<String, String> params) {
        // Runs synchronously on the caller's thread before the request starts.
        netBase.beginOnNetWork(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = HttpUtil.post(url, params);
                    LogUtil.d(TAG, url + " -> " + result);
                } catch (Exception e) {
                    // Any exception leaves result null, which the main-thread step reports as
                    // ERROR_NET; an empty but successful body is non-null and counts as success.
                    LogUtil.e(TAG, e);
                }
                // Copied into a final local so the inner Runnable can read it.
                final String body = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body == null) {
                            netBase.failedOnError(url, ERROR_NET, "网络连接失败，请稍后重试");
                        } else {
                            netBase.succeedOnResult(url, body);
                        }
                    }
                });
            }
        }).start();
    }
}
