/*
 * Payment outcome listener: success and failure each pass a message string; cancel passes none.
 */
package com.welvitor.sdk.inter;

public interface PayCallback {
    void onPaySuccess(String message);

    void onPayFailure(String message);

    void onPayCancel();
}
