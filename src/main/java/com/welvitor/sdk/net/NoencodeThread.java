package com.welvitor.sdk.net;

/**
 * 同 NewThread，但返回内容不是 JSON 时（如协议的 HTML）原样交给 onSuccess
 */
public class NoencodeThread extends NewThread {

    @Override
    protected void onResult(ForResult forResult, String result) {
        if (result.trim().startsWith("{")) {
            super.onResult(forResult, result);
        } else {
            forResult.onSuccess("", result);
        }
    }
}
