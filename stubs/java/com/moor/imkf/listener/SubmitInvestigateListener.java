/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.listener;

public interface SubmitInvestigateListener {
    void onSuccess();
    void onFailed();
}
