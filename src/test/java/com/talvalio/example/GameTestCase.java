package com.talvalio.example;

import android.Manifest;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import channelserver.ChannelServer;

import com.talvalio.sdk.config.Configurationer;
import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.utils.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * What the tests share: the channel server stand-in on this machine, the example game started as
 * the host starts it, and waiting for the replies that come back on the main looper. The SDK keeps
 * its state in statics, which Robolectric keeps between tests, so they start afresh here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

    protected ChannelServer server;

    @Before
    public void startServer() throws Exception {
        resetStatics();
        server = ChannelServer.start(0);
        Configurationer.setChannelConf(new JSONObject().put("appkey", "dingdingmao-appkey"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game's activity with the permissions granted, initialised as the host does it. */
    protected GameActivity startGame() {
        grantPermissions();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> server.requests("checkGameUpdate").size() > 0 && QmSDK.getInstance().getSupport() == 1);
        return activity;
    }

    protected void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The game with a player logged in through the login dialog, the agreement accepted before. */
    protected GameActivity loggedIn(String account, String password, String mobile) throws Exception {
        server.addUser(account, password, mobile);
        GameActivity activity = startGame();
        Preferences.put(activity, QmSDK.IS_AGREE, true);
        activity.plugin.login(activity);
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "et_account") != null);
        Dialog login = shownDialog();
        type(login, "et_account", account);
        type(login, "et_pwd", password);
        click(login, "rlt_login");
        waitFor(() -> QmSDK.getUserInfo() != null);
        waitFor(() -> true);
        return activity;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets replies already on their way arrive, for cases where nothing is to change. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Back pressed and let go on a dialog or an activity, and what it posts handled. */
    protected static void back(Window.Callback target) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the host framework was told, as its stand-in logged it. */
    protected static List<String> hostLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalvalioHost")) {
            lines.add(item.msg);
        }
        return lines;
    }

    protected static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    protected static <T extends View> T viewOf(Dialog dialog, String name) {
        return dialog.getWindow().getDecorView().findViewById(id(name));
    }

    protected static void click(Dialog dialog, String name) {
        viewOf(dialog, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Dialog dialog, String name, String text) {
        ((TextView) viewOf(dialog, name)).setText(text);
    }

    protected static String text(Dialog dialog, String name) {
        return ((TextView) viewOf(dialog, name)).getText().toString();
    }

    /** Singletons and static state of the SDK's layers, as at a fresh start of the process. */
    private static void resetStatics() throws Exception {
        String[] classes = {"com.mw.sdk.MWSDK", "com.mw.sdk.platform.MWPlatform", "com.mw.sdk.QumengUser",
                "com.mw.sdk.QumengSDK", "com.welvitor.sdk.QmSDK", "com.welvitor.sdk.FloatBallMgr",
                "com.welvitor.sdk.SDKConfig", "com.welvitor.sdk.net.DataManage", "com.welvitor.sdk.engine.UserDao",
                "com.welvitor.sdk.dl.MyBaseDialog", "com.welvitor.sdk.activity.MyBaseActivity",
                "com.welvitor.sdk.dl.KefuCenterDialog", "com.welvitor.sdk.dl.KF_Pingjia_Dialog",
                "com.welvitor.sdk.dl.ChangePwdDialog", "com.welvitor.sdk.dl.RegisterSuccessDialog",
                "com.moor.imkf.IMChatManager", "com.mw.sdk.utils.DeviceUtils"};
        for (String name : classes) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof List) {
                    ((List<?>) value).clear();
                } else if (field.getType() == cls && name.equals("com.welvitor.sdk.QmSDK")) {
                    Constructor<?> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    field.set(null, constructor.newInstance());
                } else if (name.equals("com.welvitor.sdk.SDKConfig") && field.getType() == String.class) {
                    field.set(null, "0");
                } else if (!field.getType().isPrimitive() && field.getType() != String.class) {
                    field.set(null, null);
                }
            }
        }
    }
}
