/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.http;

import android.os.Handler;
import android.os.Looper;

import com.moor.imkf.IMChat;
import com.moor.imkf.IMChatManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The chat server's session calls, answered from this process's chat state on the main thread. */
public class HttpManager {

    /** {"data":{"_id":session id,"replyMsgCount":0}}: no agent ever replies. */
    public static void getChatSession(HttpResponseListener listener) {
        try {
            JSONObject data = new JSONObject();
            data.put("_id", IMChat.getInstance().getSessionId());
            data.put("replyMsgCount", 0);
            answer(listener, new JSONObject().put("data", data).toString());
        } catch (JSONException e) {
            listener.onFailed();
        }
    }

    /** {"isInvestigate":true} once the survey of that session was submitted. */
    public static void checkIsAppraised(String sessionId, HttpResponseListener listener) {
        try {
            answer(listener, new JSONObject().put("isInvestigate", IMChatManager.getInstance().isAppraised(sessionId)).toString());
        } catch (JSONException e) {
            listener.onFailed();
        }
    }

    private static void answer(final HttpResponseListener listener, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }
}
