/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.utils;

import android.util.Log;

import java.util.Arrays;

public class LogUtils {
    public static void aTag(String tag, Object... contents) {
        Log.d(tag, Arrays.toString(contents));
    }

    public static void eTag(String tag, String msg) {
        Log.e(tag, msg);
    }
}
