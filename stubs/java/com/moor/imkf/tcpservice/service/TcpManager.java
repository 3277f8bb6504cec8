/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.tcpservice.service;

import android.content.Context;

/** The SDK's link to its chat server; here the link is up from the start. */
public class TcpManager {
    public enum TcpStatus {
        LOGINED, BREAK, NONET
    }

    private static TcpManager instance;
    private TcpStatus tcpStatus = TcpStatus.LOGINED;

    public static TcpManager getInstance(Context context) {
        if (instance == null) {
            instance = new TcpManager();
        }
        return instance;
    }

    public TcpStatus getTcpStatus() {
        return tcpStatus;
    }

    public void setTcpStatus(TcpStatus status) {
        tcpStatus = status;
    }
}
