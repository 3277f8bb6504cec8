/*
 * Runtime-permission helpers. checkMorePermissions sorts the given permissions into granted,
 * denied with a rationale and denied without one, and reports exactly one callback outcome.
 * requestMorePermissions asks the system, and onRequestMorePermissionsResult re-runs the same
 * check on the current state, so one callback handles both the first check and the answer. The two
 * dialogs let the caller explain before asking again, or send the user to the app's system
 * settings page.
 */
package com.welvitor.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtils {

    public interface PermissionCheckCallBack {
        /**
         * 权限都已授予
         */
        void onHasPermission();

        /**
         * 权限被拒绝过，但没有选中“以后不再询问”
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * 权限未授予，且系统不再给出说明（从未申请过或选中了“以后不再询问”）
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = new ArrayList<>();
        List<String> explain = new ArrayList<>();
        // Below API 23 nothing is checked, so both lists stay empty and onHasPermission is
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        explain.add(permission);
                    }
                }
            }
        }
        // The order of the cases matters. If any denied permission still has a rationale, only
        // those permissions are passed on; the full denied list goes to the don't-ask callback
        // only when none has one. For example, with A denied with a rationale and B denied without
        // one, only A is reported.
        if (denied.isEmpty()) {
            callBack.onHasPermission();
        } else if (!explain.isEmpty()) {
            callBack.onUserHasAlreadyTurnedDown(explain.toArray(new String[0]));
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied.toArray(new String[0]));
        }
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 no request is made, so the activity gets no result callback from this
            // call.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 在 onRequestPermissionsResult 中调用，按当前授权状态回调
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        checkMorePermissions(activity, permissions, callBack);
    }

    public static void showExplainDialog(Activity activity, String[] permissions, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setTitle("申请权限")
                .setMessage("我们需要" + Arrays.toString(permissions) + "权限")
                .setPositiveButton("确定", onClickListener)
                .show();
    }

    public static void showToAppSettingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI points the settings screen at this app's own details
                        // page.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
