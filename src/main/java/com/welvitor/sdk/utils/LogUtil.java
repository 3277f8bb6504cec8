/*
 * Thin wrappers over android.util.Log that turn a null message into the text "null" through
 * String.valueOf. One info variant can also split long text into several log lines.
 */
package com.welvitor.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static final int MAX_LENGTH = 3000; // logcat 单条长度有限

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * whole 为 true 时分段输出长内容
     */
    public static void i(String tag, String msg, boolean whole) {
        String text = String.valueOf(msg);
        // With whole set, a 7000-character message is logged as 3000, 3000 and then the last 1000
        // characters. With whole false, the full text goes out in one call.
        while (whole && text.length() > MAX_LENGTH) {
            Log.i(tag, text.substring(0, MAX_LENGTH));
            text = text.substring(MAX_LENGTH);
        }
        Log.i(tag, text);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
