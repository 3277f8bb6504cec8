/*
 * Holds the middle layer's shared state in a lazily created singleton and routes events both ways.
 * init must run first: it stores the activity and the plug-in listener and loads the key/value SDK
 * params, which the getters then read by fixed keys. onResult, onLoginResult, onLogout and
 * onRealName pass the SDK's results on to the listener. The activity's lifecycle calls go to
 * whatever ActivityCallbackAdapter was registered and are dropped while none is.
 */
package com.mw.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.mw.sdk.log.MwLogger;
import com.mw.sdk.platform.MWInitListener;
import com.mw.sdk.verify.UToken;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The middle layer's state: the game's activity, the SDK params from
 * assets/mwsdk_config.properties, the plug-in's listener and the activity callback that the user
 * plug-in registers.
 */
public class MWSDK {

    private static final String TAG = "MWSDK";
    private static final String CONFIG_FILE = "mwsdk_config.properties";

    /**
     * Created on the first getInstance call; every caller then shares this one instance and its
     * state.
     */
    private static MWSDK instance;

    private Activity context;
    private SDKParams sdkParams;
    private MWInitListener listener;
    private ActivityCallbackAdapter activityCallback;
    private String realNameInfo;
    private String loginType;
    private boolean enableLog;

    public static MWSDK getInstance() {
        if (instance == null) {
            instance = new MWSDK();
        }
        return instance;
    }

    /**
     * Keeps the activity and the listener and reads the SDK params from the assets.
     */
    public void init(Activity activity, MWInitListener listener) {
        this.context = activity;
        this.listener = listener;
        // A fresh SDKParams is created before the file is read, so if the asset is missing or
        // unreadable the params are empty rather than null and the getters still have an object to
        // query.
        this.sdkParams = new SDKParams();
        try {
            InputStream in = activity.getAssets().open(CONFIG_FILE);
            Properties props = new Properties();
            // Properties.load on a raw stream would read the file as ISO-8859-1; wrapping it in a
            // UTF-8 reader keeps non-ASCII values intact.
            props.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            for (String key : props.stringPropertyNames()) {
                // Properties strips leading spaces but keeps trailing ones, so trim also removes
                // spaces after a value: "123 " is stored as "123".
                sdkParams.put(key, props.getProperty(key).trim());
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, is only logged. init still returns normally
            // with the listener and activity set.
            MwLogger.log(TAG, "read " + CONFIG_FILE + " failed: " + e);
        }
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public String getAppID() {
        return sdkParams.getString("MWSDK_AppID");
    }

    public String getCurrChannel() {
        return sdkParams.getString("MWSDK_Channel");
    }

    public String getGameID() {
        return sdkParams.getString("MWSDK_GameID");
    }

    /**
     * "0" turns wallet payment off.
     */
    public String getCanUseFMoney() {
        return sdkParams.getString("MWSDK_CanUseFMoney");
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void setRealNameInfo(String realNameInfo) {
        this.realNameInfo = realNameInfo;
    }

    public String getRealNameInfo() {
        return realNameInfo;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    /**
     * 1/2 init, 4 login announced (the token follows in onLoginResult), 5 login failed or
     * cancelled, 10/11/33 pay success/failure/cancel.
     */
    public void onResult(int code, String msg) {
        MwLogger.log(TAG, "onResult code:" + code + " msg:" + msg);
        // Codes not listed here, including 4, make no listener call. A successful login reaches
        // the listener only through onLoginResult.
        switch (code) {
            case 1:
            case 2:
                // listener was stored by init, so results are expected only after init has run.
                listener.onInitResult(code, msg);
                break;
            case 5:
                // A failed or cancelled login carries no token, so the listener gets code 5 with
                // null.
                listener.onLoginResult(code, null);
                break;
            case 10:
            case 11:
            case 33:
                listener.onPayResult(code, msg);
                break;
        }
    }

    /**
     * data is UserInfo.toData(): uid, account, token, timestamp, age, id, birthday.
     */
    public void onLoginResult(String data) {
        try {
            // Parsing throws if data is not JSON or has no uid. Both cases land in the catch
            // below, which reports code 5.
            JSONObject json = new JSONObject(data);
            String uid = json.getString("uid");
            // uid fills two constructor slots. The other fields use optString, so a missing token,
            // timestamp or account becomes an empty string instead of throwing.
            UToken token = new UToken(json.optString("token"), json.optString("timestamp"),
                    uid, uid, json.optString("account"));
            // The real-name info in the form that QumengSDK keeps, for this login's user.
            QumengSDK.getInstance().setRealNameInfo(json.optInt("age"), json.optString("id"), json.optString("birthday"));
            // The token gets the value last passed to setRealNameInfo, or null if that was never
            // called; it does not come from this login's JSON.
            token.setReal_name_info(realNameInfo);
            listener.onLoginResult(4, token);
        } catch (Exception e) {
            MwLogger.log(TAG, "login data unreadable: " + e);
            listener.onLoginResult(5, null);
        }
    }

    public void onLogout() {
        listener.onLogout();
    }

    public void onRealName(String realNameInfo) {
        listener.onRealNameResult(realNameInfo);
    }

    public void onCreate() {
        // MWPlatform.init calls this right after creating the user plug-in, the earliest point at
        // which a callback can be registered.
        if (activityCallback != null) activityCallback.onCreate();
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
