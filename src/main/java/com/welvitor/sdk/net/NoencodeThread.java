package com.welvitor.sdk.net;

/**
 * 同 NewThread 发 POST，但返回内容不解析，原样交给 onSuccess（如协议的 HTML）
 */
public class NoencodeThread extends NewThread {

    @Override
    protected void onResult(ForResult forResult, String result) {
        forResult.onSuccess("", result);
    }
}
