/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.utils;

import android.text.TextUtils;

public class NullUtil {
    /** True when s holds a value. */
    public static boolean checkNULL(String s) {
        return !TextUtils.isEmpty(s) && !"null".equals(s);
    }
}
