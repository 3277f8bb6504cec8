/*
 * Stand-in for the host framework (com.talvalio.sdk): the interface through which the host loads
 * and calls a channel plug-in. Not the real framework.
 */
package com.talvalio.sdk.plugin;

import android.content.Context;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public interface PluginProtocol {

    void initApplication(Context context);

    void initActivity(Context context);

    void login(Context context);

    void accountSwitch(Context context);

    void logout();

    HashMap<String, Object> getLoginResult();

    boolean isLogined();

    void onDestory(Context context);

    void uploadRole(Map map);

    void onExit(ExitListener listener);

    HashMap<String, Object> getLoginExt();

    JSONObject getLoginData();

    HashMap<String, Object> getPayExt();

    HashMap<String, Object> geyPayResult();

    void pay(JSONObject jsonObject) throws JSONException;

    JSONObject getPayData();

    void verifyRealName(RealNameCallBack realNameCallBack);

    void splashAction(Context context);
}
