/*
 * Declares the user operations MWPlatform forwards to. MWPlatform calls isSupportMethod("exit") to
 * choose between exit() and the game's own exit listener.
 */
package com.mw.sdk;

/**
 * The user plug-in that MWPlatform calls.
 */
public interface IUser {

    boolean isSupportMethod(String methodName);

    void login();

    void switchLogin();

    boolean showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void exit();

    void realNameRegister();

    void queryAntiAddiction();

    void loginCustom(String arg);

    void postGiftCode(String code);
}
