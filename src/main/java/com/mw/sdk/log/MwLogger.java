/*
 * Sends each middle-layer message to Android's log at debug level under the caller's tag.
 */
package com.mw.sdk.log;

import android.util.Log;

public class MwLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
