/*
 * beginOnNetWork comes first, then exactly one of onSuccess or onError per request.
 */
package com.welvitor.sdk.net;

/**
 * NewThread / NoencodeThread 的回调，都在主线程调用
 */
public interface ForResult {
    void beginOnNetWork(String url);

    void onSuccess(String message, String data);

    void onError(int code, String message);
}
