package com.welvitor.sdk.kefu;

import android.app.Activity;
import android.widget.Toast;

import com.moor.imkf.IMChatManager;
import com.moor.imkf.listener.InitListener;
import com.welvitor.sdk.dl.KefuCenterDialog;

/**
 * Starts the customer-service chat SDK for the logged-in user and, once it reports ready, opens
 * KefuCenterDialog. The SDK answers on the main thread, where the dialog must be built.
 */
public class KfStartHelper {
    private Activity act;

    public KfStartHelper(Activity activity) {
        act = activity;
    }

    public void initSdkChat(String key, String account, String uid) {
        IMChatManager.getInstance().init(act, key, account, uid, new InitListener() {
            @Override
            public void oninitSuccess() {
                new KefuCenterDialog(act).show();
            }

            @Override
            public void onInitFailed() {
                Toast.makeText(act, "客服初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
