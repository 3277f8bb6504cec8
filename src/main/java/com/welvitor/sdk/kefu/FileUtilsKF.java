/*
 * Formats a byte count with one decimal from 1024 up: 1023 gives "1023B", 1536 gives "1.5K",
 * 1048576 gives "1.0M"; Locale.US keeps the point as the decimal mark.
 */
package com.welvitor.sdk.kefu;

import java.util.Locale;

public class FileUtilsKF {
    /**
     * 文件大小：12B、1.2K、3.4M
     */
    public static String formatFileLength(long length) {
        if (length < 1024) {
            return length + "B";
        }
        if (length < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", length / 1024.0);
        }
        return String.format(Locale.US, "%.1fM", length / 1024.0 / 1024.0);
    }
}
