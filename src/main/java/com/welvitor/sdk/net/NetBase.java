/*
 * NormalThread calls beginOnNetWork first, then either succeedOnResult or failedOnError with the
 * same url.
 */
package com.welvitor.sdk.net;

/**
 * NormalThread 的回调，都在主线程调用；succeedOnResult 拿到的是原始返回内容
 */
public interface NetBase {
    void beginOnNetWork(String url);

    void succeedOnResult(String url, String result);

    void failedOnError(String url, int errorCode, String errorMsg);
}
