/*
 * Stand-in for the host framework (com.talvalio.sdk): where a plug-in reports results to the game
 * (7 = logged out). Not the real framework; it logs what it is told under "TalvalioHost".
 */
package com.talvalio.sdk.wrapper;

import android.util.Log;

public class ChannelListenerContainer {

    private static ChannelListenerContainer instance;

    public static ChannelListenerContainer getInstance() {
        if (instance == null) {
            instance = new ChannelListenerContainer();
        }
        return instance;
    }

    public void onResult(int code, String msg, Object data) {
        Log.i("TalvalioHost", "onResult code:" + code + " msg:" + msg + " data:" + data);
    }
}
