package com.talvalio.example;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalio.sdk.config.Configurationer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import channelserver.ChannelServer;

/**
 * The example game under Robolectric, with the channel server stand-in on this machine: the host
 * sets its channel config, starts the game's activity (the plug-in inits) and asks for a login, which
 * a player goes through: the agreement accepted, an account typed into the login dialog.
 * What the host is told is logged under "TalvalioHost". Run with
 * mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        ChannelServer server = ChannelServer.start(0);
        try {
            // the channel config the host hands to the plug-in
            Configurationer.setChannelConf(new JSONObject().put("appkey", "dingdingmao-appkey"));
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            idle(3000);

            // a player's account on the channel's server
            server.addUser("player01", "secret123", "");
            activity.plugin.login(activity);
            idle(3000);
            Dialog shown = ShadowDialog.getLatestDialog();
            System.out.println("Example: shown after login(): " + (shown == null ? "nothing"
                    : shown.getClass().getName() + texts(shown.getWindow().getDecorView())));
            // the player accepts the agreement, then logs in with the account in the login dialog
            click(shown, "rlt_bind_ok");
            Dialog login = ShadowDialog.getLatestDialog();
            ((TextView) find(login, "et_account")).setText("player01");
            ((TextView) find(login, "et_pwd")).setText("secret123");
            click(login, "rlt_login");
            idle(3000);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalvalioHost")) {
                System.out.println("Example: the host was told: " + item.msg);
            }
            System.out.println("Example: login data: " + activity.plugin.getLoginData());
        } finally {
            server.stop();
        }
    }

    private static View find(Dialog dialog, String idName) {
        Context app = RuntimeEnvironment.getApplication();
        return dialog.getWindow().getDecorView().findViewById(
                app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    private static void click(Dialog dialog, String idName) {
        find(dialog, idName).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts a view shows, e.g. the buttons of a dialog. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        String s = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return s;
    }

    /** Runs the main looper while the network replies come back from their threads. */
    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
