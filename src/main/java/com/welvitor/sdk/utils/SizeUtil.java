/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10dp at density 2.75
 * gives 27.5 + 0.5 = 28.
 */
package com.welvitor.sdk.utils;

import android.content.Context;

public class SizeUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
