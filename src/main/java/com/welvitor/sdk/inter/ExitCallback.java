/*
 * Listener with one no-argument method, onExitOk.
 */
package com.welvitor.sdk.inter;

public interface ExitCallback {
    void onExitOk();
}
