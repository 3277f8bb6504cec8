/*
 * MWPlatform.exitSDK calls this when the user plug-in doesn't support exit, so the game closes
 * itself.
 */
package com.mw.sdk.platform;

public interface MWExitListener {

    void onGameExit();
}
