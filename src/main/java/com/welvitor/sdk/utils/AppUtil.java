/*
 * Two static helpers: a regex check for a phone number or an email, and a launcher for APK
 * install.
 */
package com.welvitor.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.welvitor.sdk.activity.CheckPermissionActivity;

import java.io.File;

public class AppUtil {

    /**
     * 11位大陆手机号或邮箱
     */
    public static boolean checkPhoneNumberOrEmail(String text) {
        return text != null && (text.matches("^1[3-9]\\d{9}$")
                || text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"));
    }

    /**
     * 安装APK；Android 8 以上没有安装权限时先到 CheckPermissionActivity 申请
     */
    public static void installApk(Context context, String filePath) {
        // On Android 8 and up without install permission, the path is handed over in the
        // "filePath" extra and nothing is installed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(context, CheckPermissionActivity.class);
            intent.putExtra("filePath", filePath);
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
