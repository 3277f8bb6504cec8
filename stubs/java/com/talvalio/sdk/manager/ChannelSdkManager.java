/*
 * Stand-in for the host framework (com.talvalio.sdk): where a plug-in reports the channel login
 * (1 success, 2 failure). Not the real framework; it logs what it is told under "TalvalioHost".
 */
package com.talvalio.sdk.manager;

import android.util.Log;

public class ChannelSdkManager {

    private static ChannelSdkManager instance;

    public static ChannelSdkManager getInstance() {
        if (instance == null) {
            instance = new ChannelSdkManager();
        }
        return instance;
    }

    public void onChannelLogined(int code, String msg, Object data) {
        Log.i("TalvalioHost", "onChannelLogined code:" + code + " msg:" + msg + " data:" + data);
    }
}
