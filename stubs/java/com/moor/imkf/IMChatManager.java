/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf) and its server. Not the real SDK:
 * the chat lives in memory in this process. Messages the user sends are kept and paged newest first,
 * PAGE_SIZE a page; every send succeeds; there is one peer (skill group) and a survey with a few
 * options. No agent is behind it: nobody answers, convertManual always reports offLine, and no
 * message, claim or survey broadcast is ever sent by it.
 */
package com.moor.imkf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.moor.imkf.listener.GetPeersListener;
import com.moor.imkf.listener.InitListener;
import com.moor.imkf.listener.OnConvertManualListener;
import com.moor.imkf.listener.OnSessionBeginListener;
import com.moor.imkf.listener.SubmitInvestigateListener;
import com.moor.imkf.model.entity.FromToMessage;
import com.moor.imkf.model.entity.Investigate;
import com.moor.imkf.model.entity.Peer;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IMChatManager {
    static final String TAG = "MoorSDK";
    public static final int PAGE_SIZE = 15;
    private static IMChatManager instance;

    public boolean isFinishWhenReConnect = false;
    private boolean showBottomList = false;
    private JSONArray bottomList = new JSONArray();
    private Context appContext;
    String userId;
    String sessionId = "";
    /** In send order, oldest first. */
    final List<FromToMessage> messages = new ArrayList<>();
    /** Session ids whose survey was submitted. */
    final List<String> appraised = new ArrayList<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IMChatManager getInstance() {
        if (instance == null) {
            instance = new IMChatManager();
        }
        return instance;
    }

    /**
     * Starts the chat for one user. Another user's messages are dropped. listener answers on the
     * main thread; it fails only without a key or a user id.
     */
    public void init(Context context, String accessId, String userName, String userId, final InitListener listener) {
        Log.i(TAG, "init accessId=" + accessId + " userName=" + userName + " userId=" + userId);
        appContext = context.getApplicationContext();
        final boolean ok = accessId != null && accessId.length() > 0 && userId != null && userId.length() > 0;
        if (ok) {
            if (!userId.equals(this.userId)) {
                messages.clear();
            }
            this.userId = userId;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.oninitSuccess();
                } else {
                    listener.onInitFailed();
                }
            }
        });
    }

    public Context getAppContext() {
        return appContext;
    }

    /** The newest page * PAGE_SIZE messages (or all of them), newest first. */
    public List<FromToMessage> getMessages(int page) {
        int from = Math.max(0, messages.size() - page * PAGE_SIZE);
        List<FromToMessage> list = new ArrayList<>(messages.subList(from, messages.size()));
        Collections.reverse(list);
        return list;
    }

    /** True when size messages are all there are. */
    public boolean isReachEndMessage(int size) {
        return size >= messages.size();
    }

    public void resetMsgUnReadCount() {
        // Nobody answers, so no message is ever unread.
    }

    public void getPeers(final GetPeersListener listener) {
        final List<Peer> peers = new ArrayList<>();
        peers.add(new Peer("10000"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(peers);
            }
        });
    }

    public void beginSession(String peerId, final OnSessionBeginListener listener) {
        sessionId = userId + "-" + System.currentTimeMillis();
        Log.i(TAG, "beginSession peer=" + peerId + " session=" + sessionId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /** No agent is ever online. */
    public void convertManual(final OnConvertManualListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.offLine();
            }
        });
    }

    public boolean isShowBottomList() {
        return showBottomList;
    }

    public void setIsShowBottomList(boolean show) {
        showBottomList = show;
    }

    public JSONArray getBottomList() {
        return bottomList;
    }

    public List<Investigate> getInvestigate() {
        List<Investigate> list = new ArrayList<>();
        list.add(new Investigate("非常满意", "1", new ArrayList<String>()));
        list.add(new Investigate("满意", "2", Arrays.asList("回复及时", "态度友好")));
        list.add(new Investigate("不满意", "3", Arrays.asList("回复太慢", "问题没有解决")));
        return list;
    }

    public void submitInvestigate(String name, String value, List<String> labels, String content, final SubmitInvestigateListener listener) {
        Log.i(TAG, "submitInvestigate session=" + sessionId + " name=" + name + " value=" + value + " labels=" + labels + " content=" + content);
        appraised.add(sessionId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /** Whether the survey of that session was submitted (read by HttpManager.checkIsAppraised). */
    public boolean isAppraised(String sessionId) {
        return appraised.contains(sessionId);
    }

    /** Ends the session; the messages stay for this user. */
    public void quitSDk() {
        Log.i(TAG, "quitSDk session=" + sessionId);
        sessionId = "";
    }
}
