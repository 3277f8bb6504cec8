/*
 * Login outcome listener: success delivers a data string, while failure and cancel carry nothing.
 */
package com.welvitor.sdk.inter;

public interface LoginCallback {
    void onLoginSuccess(String data);

    void onLoginFailure();

    void onLoginCancel();
}
