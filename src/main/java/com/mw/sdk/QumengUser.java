/*
 * Implements MWSDK's IUser interface by forwarding each user call to the QumengSDK singleton.
 * Creating the instance through getInstance triggers QumengSDK.initSDK with MWSDK's SDK params, so
 * that must happen before login or any other call. isSupportMethod answers from a fixed list of
 * method names.
 */
package com.mw.sdk;

import android.app.Activity;

import com.mw.sdk.utils.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class QumengUser implements IUser {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static QumengUser instance;


    /**
     * Eight names; loginCustom and postGiftCode are absent, so callers that check isSupportMethod
     * will not reach their empty bodies.
     */
    private String[] supportedMethods = {
            "login",
            "switchLogin",
            "submitExtraData",
            "showAccountCenter",
            "logout",
            "realNameRegister",
            "queryAntiAddiction",
            "exit"};


    public static QumengUser getInstance(Activity activity) {
        if (instance == null) {
            instance = new QumengUser(activity);
        }
        return instance;
    }

    public QumengUser(Activity activity) {
        // Each construction runs initSDK again; getInstance makes sure this happens once.
        QumengSDK.getInstance().initSDK(
                MWSDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String methodName) {

        // Matches methodName against supportedMethods, so "login" gives true and "postGiftCode"
        // gives false.
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void login() {
        QumengSDK.getInstance().login();
    }

    @Override
    public void switchLogin() {
        QumengSDK.getInstance().switchLogin();
    }

    @Override
    public boolean showAccountCenter() {
        QumengSDK.getInstance().showUserCenter();
        // Returns false whatever happens when the user center is opened.
        return false;
    }

    @Override
    public void logout() {
        QumengSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        if (extraData.getDataType() == 3 || extraData.getDataType() == 2) {
            JSONObject object = new JSONObject();
            try {
                object.put("TransHost", "www.api.publish.sdk.example");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every extra data object is passed on; submitGameData then keeps only types 2, 3 and 4
        // with a non-empty role ID.
        QumengSDK.getInstance().submitGameData(extraData);//提交信息给服务器。
    }

    @Override
    public void exit() {
        QumengSDK.getInstance().exit();
    }


    @Override
    public void realNameRegister() {
        QumengSDK.getInstance().realNameRegister();
    }

    @Override
    public void queryAntiAddiction() {
        QumengSDK.getInstance().queryAntiAddiction();
    }

    @Override
    public void loginCustom(String arg) {
    }

    @Override
    public void postGiftCode(String code) {
    }
}
