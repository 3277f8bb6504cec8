/*
 * Looks resources up by name and type through getIdentifier in the app's own package, so they
 * resolve wherever the app defines them; a name that does not exist gives 0.
 */
package com.welvitor.sdk.utils;

import android.content.Context;

/**
 * 按名字在应用包里查找资源 id
 */
public class AFResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    private static int getResId(Context context, String name, String type) {
        // Each call is a name lookup, slower than a compiled R constant.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
