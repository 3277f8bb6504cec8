/*
 * Listener with two methods: onLogout takes no argument, onRealName receives one message string.
 */
package com.welvitor.sdk.inter;

public interface SDKInitCallback {
    void onLogout();

    void onRealName(String message);
}
