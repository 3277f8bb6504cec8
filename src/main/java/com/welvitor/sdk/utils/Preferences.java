/*
 * Reads and writes booleans and strings in one private SharedPreferences file, opened through the
 * given Context on every call. Writes use apply, so memory is updated at once and the disk write
 * happens asynchronously; a read right after a put already sees the new value.
 */
package com.welvitor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String NAME = "qmsdk_preferences";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void put(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
