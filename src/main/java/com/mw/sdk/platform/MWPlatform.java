package com.mw.sdk.platform;

import android.app.Activity;

import com.mw.sdk.IUser;
import com.mw.sdk.MWSDK;
import com.mw.sdk.PayParams;
import com.mw.sdk.QumengSDK;
import com.mw.sdk.QumengUser;
import com.mw.sdk.UserExtraData;

/**
 * What the plug-in calls: init sets up MWSDK and the user plug-in, the rest goes to them.
 */
public class MWPlatform {

    private static MWPlatform instance;

    private IUser user;

    public static MWPlatform getInstance() {
        if (instance == null) {
            instance = new MWPlatform();
        }
        return instance;
    }

    /**
     * The activity already exists, so the callback that the user plug-in registers gets its
     * onCreate here: that starts the permission check and the SDK init.
     */
    public void init(Activity activity, MWInitListener listener) {
        MWSDK.getInstance().init(activity, listener);
        user = QumengUser.getInstance(activity);
        MWSDK.getInstance().onCreate();
    }

    public void login(Activity activity) {
        user.login();
    }

    public void logout() {
        user.logout();
    }

    public void submitExtraData(UserExtraData extraData) {
        user.submitExtraData(extraData);
    }

    public void exitSDK(MWExitListener listener) {
        if (user.isSupportMethod("exit")) {
            user.exit();
        } else {
            listener.onGameExit();
        }
    }

    public void pay(Activity activity, PayParams params) {
        QumengSDK.getInstance().pay(params, activity);
    }
}
