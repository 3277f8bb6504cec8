/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.http;

public interface HttpResponseListener {
    void onSuccess(String result);

    void onFailed();
}
