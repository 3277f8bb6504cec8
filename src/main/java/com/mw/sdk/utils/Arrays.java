/*
 * Reports whether any element of objs equals o, using each element's equals; a null or empty array
 * yields false.
 */
package com.mw.sdk.utils;

public class Arrays {

    public static boolean contain(Object[] objs, Object o) {
        if (objs == null || objs.length == 0) {
            return false;
        }

        for (Object obj : objs) {
            if (obj.equals(o)) {
                return true;
            }
        }

        return false;
    }

}
