/*
 * Lets the user allow package installs for this app and then installs the APK named in the
 * "filePath" extra. onView opens the unknown-sources settings screen for this package, or finishes
 * at once when the path is empty. When that screen returns, the APK is installed only if installs
 * are now allowed, and the activity finishes either way.
 */
package com.welvitor.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.welvitor.sdk.utils.AppUtil;

public class CheckPermissionActivity extends MyBaseActivity implements View.OnClickListener {

    private String filePath;


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onView() {
        filePath=getIntent().getExtras().getString("filePath");
        if(!TextUtils.isEmpty(filePath)){

            Uri packageURI = Uri.parse("package:"+getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
            // The request code 10001 is matched in onActivityResult, so the two values must stay
            // equal.
            startActivityForResult(intent,10001);
        }else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==10001){
            // The settings screen answers RESULT_CANCELED even when the user allowed installs.
            if(getPackageManager().canRequestPackageInstalls()){
                // filePath was set in onView before the settings screen was opened, so it is still
                // available here.
                AppUtil.installApk(this,filePath);
                finish();
            }else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

}
