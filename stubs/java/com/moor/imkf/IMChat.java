/*
 * Stand-in for the 7moor chat SDK's IMChat (see IMChatManager): a send stores the message in
 * IMChatManager's memory and always succeeds, answering on the main thread. No agent answers.
 */
package com.moor.imkf;

import android.util.Log;

import com.moor.imkf.listener.ChatListener;
import com.moor.imkf.model.entity.FromToMessage;

public class IMChat {
    private static IMChat instance;

    public static IMChat getInstance() {
        if (instance == null) {
            instance = new IMChat();
        }
        return instance;
    }

    public String getSessionId() {
        return IMChatManager.getInstance().sessionId;
    }

    /** The chat id of the user that IMChatManager.init started. */
    public String get_id() {
        return IMChatManager.getInstance().userId;
    }

    public void sendMessage(FromToMessage message, final ChatListener listener) {
        IMChatManager manager = IMChatManager.getInstance();
        Log.i(IMChatManager.TAG, "sendMessage " + message.msgType + ": " + message.message);
        if (!manager.messages.contains(message)) {
            manager.messages.add(message);
        }
        message.sendState = "true";
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void reSendMessage(FromToMessage message, ChatListener listener) {
        sendMessage(message, listener);
    }
}
