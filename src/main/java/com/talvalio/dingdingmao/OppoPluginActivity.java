/*
 * Forwards lifecycle events of the wrapped activity to the MWSDK singleton, one call per event, so
 * the SDK sees each start, restart, resume, pause, stop, destroy, activity result, new intent and
 * configuration change. Window focus changes go only to the superclass. Permission results go to
 * both the superclass and MWSDK.
 */
package com.talvalio.dingdingmao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talvalio.sdk.plugin.IPluginActivity;
import com.mw.sdk.MWSDK;

public class OppoPluginActivity extends IPluginActivity {

    /**
     * Host activity given at construction, kept here besides being handed to the superclass
     * constructor.
     */
    private Activity activity;

    public OppoPluginActivity(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * No SDK call is made on create; MWSDK receives events only from onStart onward.
     */
    public void onCreate(){};


    public void onStart() {
        MWSDK.getInstance().onStart();
    }

    public void onRestart() {
        MWSDK.getInstance().onRestart();
    }

    public void onResume() {
        MWSDK.getInstance().onResume();
    }

    public void onPause() {
        MWSDK.getInstance().onPause();
    }

    public void onStop() {
        MWSDK.getInstance().onStop();
    }

    public void onDestroy() {
        MWSDK.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent newIntent) {
        MWSDK.getInstance().onNewIntent(newIntent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        MWSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The superclass handles the result before MWSDK is told, so both see every permission
     * response in that order.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MWSDK.getInstance().onRequestPermissionResult(requestCode,permissions,grantResults);
    }

    public void startActivity(Intent intent) {

    }

    public void startActivity(Intent intent, Bundle options) {

    }

    public void finish() {

    }

    public void startActivityForResult(Intent intent, int requestCode) {

    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

    }
}
