/*
 * Names the response JSON keys and the code value that means success.
 */
package com.welvitor.sdk.net;

public final class ConstantApi {
    public static String RETURNCODE = "code";
    public static String MSG = "message";
    public static String DATA = "data";
    public static final int SUCCESS = 1;
}
