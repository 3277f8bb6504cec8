package com.mw.sdk.platform;

import com.mw.sdk.verify.UToken;

/**
 * What the middle layer tells the plug-in: init result (1 success, 2 failure), login result (4 with
 * the token, 5 failure or cancel), logout, real-name info, account switch and pay result (10 success,
 * 11 failure, 33 cancel).
 */
public interface MWInitListener {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken token);

    void onLogout();

    void onRealNameResult(String realNameInfo);

    void onSwitchAccount(UToken token);

    void onPayResult(int code, String msg);
}
