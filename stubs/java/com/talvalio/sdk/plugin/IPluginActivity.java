/*
 * Stand-in for the host framework (com.talvalio.sdk): the base of the wrapper that the host puts
 * around the game's activity. Not the real framework; it keeps the activity and does nothing else.
 */
package com.talvalio.sdk.plugin;

import android.app.Activity;

public class IPluginActivity {

    protected Activity activity;

    public IPluginActivity(Activity activity) {
        this.activity = activity;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
