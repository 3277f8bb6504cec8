/*
 * Saves and reads string settings in the private SharedPreferences file "mw_config"; saves commit
 * synchronously, and reads return def for absent keys.
 */
package com.mw.sdk.utils;

import android.content.Context;

public class PreferenceUtils {

    public static void saveConfig(Context context, String key, String value) {
        context.getSharedPreferences("mw_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getConfig(Context context, String key, String def) {
        return context.getSharedPreferences("mw_config", Context.MODE_PRIVATE).getString(key, def);
    }

}
