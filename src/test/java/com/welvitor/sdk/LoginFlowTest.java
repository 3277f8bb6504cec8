/*
 * Robolectric tests of the SDK's start-up and login path, driven through the example game activity
 * and the fake server of the shared test case. Start-up is judged by the requests the server
 * records; login by the dialogs shown in turn (notice, agreement, login, register, reset, binding)
 * and by host log lines, where "onChannelLogined code:1" marks success and code:2 is what a wrong
 * password reports. Server users, config and SMS codes are set up before a dialog is driven and
 * server state is read back afterwards. Most tests store IS_AGREE through atLogin so that the
 * agreement step is skipped.
 */
package com.welvitor.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.talvalio.example.GameActivity;
import com.talvalio.example.GameTestCase;
import com.welvitor.sdk.dl.BindIDcarDialog;
import com.welvitor.sdk.dl.BindPhoneDialog;
import com.welvitor.sdk.dl.ForgetPWDDialog;
import com.welvitor.sdk.dl.LoginDialog;
import com.welvitor.sdk.dl.RegisterDialog;
import com.welvitor.sdk.dl.RegisterSuccessDialog;
import com.welvitor.sdk.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SDK init, the login sequence, login, new accounts and binding in the login flow. */
public class LoginFlowTest extends GameTestCase {

    /**
     * Matching by prefix means a check for "onChannelLogined" alone catches any result code.
     */
    private static boolean hostSaid(String start) {
        return hostLog().stream().anyMatch(l -> l.startsWith(start));
    }

    /**
     * Returns the shown dialog only once it is of the asked type, so callers can drive it at once.
     */
    private static Dialog await(Class<?> type) {
        waitFor(() -> type.isInstance(shownDialog()));
        return shownDialog();
    }

    /** The game started with the agreement accepted, at the login dialog. */
    private Dialog atLogin(GameActivity game) {
        Preferences.put(game, QmSDK.IS_AGREE, true);
        game.plugin.login(game);
        return await(LoginDialog.class);
    }

    private void loginSucceeds() {
        // Success is recognised only by this host log line, not by a dialog closing.
        waitFor(() -> hostSaid("onChannelLogined code:1"));
    }

    @Test
    public void initReadsConfigKeepsLaunchIntentAndLogsDeviceOnce() throws Exception {
        server.config.put("is_login_realname", "1").put("contact", "客服QQ：123");
        grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("phone", "13800000001").putExtra("game_token", "t0k");
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Start-up counts as done only when all four hold: one update check, support 1, the
        // configured contact and one device log.
        waitFor(() -> server.requests("checkGameUpdate").size() == 1 && QmSDK.getInstance().getSupport() == 1
                && SDKConfig.getContact().equals("客服QQ：123") && server.requests("saveDeviceLog").size() == 1);
        assertEquals("1", SDKConfig.getIs_login_realname());
        // The SDK keeps the launch intent as beeIntent, extras included.
        assertEquals("t0k", QmSDK.getInstance().beeIntent.getStringExtra("game_token"));
        // A second game activity repeats the update check but not the device log; settle gives a
        // late second saveDeviceLog time to arrive before the count of one is checked.
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> server.requests("checkGameUpdate").size() == 2);
        settle();
        assertEquals(1, server.requests("saveDeviceLog").size());
    }

    @Test
    public void loginShowsNoticeThenAgreementOnceThenLoginDialog() {
        server.notice = "<p>开服公告</p>";
        server.agreement = "<p style=\"color:#c00\">100% 同意 #1</p>";
        GameActivity game = startGame();
        game.plugin.login(game);
        // The notice is found by its btn_ok view and the agreement by rlt_bind_ok, since both are
        // located by id rather than class.
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "btn_ok") != null);
        click(shownDialog(), "btn_ok");
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "rlt_bind_ok") != null);
        // The agreement reaches the page whole, '#' and '%' included.
        ShadowWebView page = shadowOf((WebView) viewOf(shownDialog(), "webview"));
        waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
        assertEquals(server.agreement, page.getLastLoadDataWithBaseURL().data);
        click(shownDialog(), "rlt_bind_ok");
        // Dismissed so the second login call opens its own dialog; with the notice cleared and the
        // agreement accepted it goes straight to LoginDialog, and the agreement was fetched once
        // across both calls.
        await(LoginDialog.class).dismiss();
        server.notice = null;
        game.plugin.login(game);
        await(LoginDialog.class);
        assertEquals(1, server.requests("serviceAgreement").size());
    }

    @Test
    public void backOnTheNoticeGoesOnAndBackOnTheAgreementAsksFirst() {
        server.notice = "<p>开服公告</p>";
        GameActivity game = startGame();
        game.plugin.login(game);
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "btn_ok") != null);
        // Back on the notice moves on to the agreement, as its OK button does.
        back(shownDialog());
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "rlt_bind_ok") != null);
        Dialog agreement = shownDialog();
        // Back on the agreement does not close it; it raises a question whose neutral button
        // returns to the agreement, which can still be accepted.
        back(agreement);
        assertTrue(agreement.isShowing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拒绝同意用户协议将退出游戏，请问是否继续", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        click(agreement, "rlt_bind_ok");
        await(LoginDialog.class);
    }

    @Test
    public void refusingTheAgreementAsksThenEndsTheGame() {
        GameActivity game = startGame();
        game.plugin.login(game);
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "rlt_bind_cancel") != null);
        Dialog agreement = shownDialog();
        click(agreement, "rlt_bind_cancel");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral answer keeps the agreement shown; only after a second cancel is the exit
        // button pressed.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(agreement.isShowing());
        click(agreement, "rlt_bind_cancel");
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        SecurityManager old = System.getSecurityManager();
        // Starting at -1 means 0 afterwards proves exit was requested with status 0.
        int[] exit = {-1};
        // A temporary SecurityManager catches System.exit: checkExit records the status and throws
        // so the test JVM keeps running, and the empty checkPermission allows everything else,
        // including restoring the old manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The SecurityException may surface from the click or from settle; either way it is
            // swallowed and the old manager is put back.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(0, exit[0]);
        assertTrue(game.isFinishing());
        // Refusing also finishes the activity and leaves IS_AGREE false.
        assertFalse(Preferences.getBoolean(game, QmSDK.IS_AGREE, false));
    }

    @Test
    public void accountLoginKeepsTheAccountAndRefusesBadInput() throws Exception {
        server.addUser("player01", "secret1", "13800000001");
        GameActivity game = startGame();
        Dialog login = atLogin(game);
        click(login, "rlt_login");
        assertEquals("请输入账号", toast());
        type(login, "et_account", "player01");
        type(login, "et_pwd", "wrong1");
        click(login, "rlt_login");
        // A wrong password reports code:2 to the host and leaves no user info set.
        waitFor(() -> hostSaid("onChannelLogined code:2"));
        assertTrue(ShadowToast.showedToast("账号或密码错误"));
        assertNull(QmSDK.getUserInfo());
        type(login, "et_pwd", "secret1");
        click(login, "rlt_login");
        loginSucceeds();
        assertEquals("player01", QmSDK.getUserInfo().getAccount());
        // Reopening login after success fills in both the account and the password of the last
        // login.
        login = atLogin(game);
        assertEquals("player01", text(login, "et_account"));
        assertEquals("secret1", text(login, "et_pwd"));
    }

    @Test
    public void underAgeWithLoginRealNameGetsTheAgeToastAndNoLogin() throws Exception {
        // With login-time real-name checks on and a user aged 15, login ends in the age toast;
        // settle gives any late host callback time, and none arrives.
        server.config.put("is_login_realname", "1");
        server.addUser("young01", "secret1", "13800000002").put("name", "张三")
                .put("num", "110101201006151239").put("birthday", "2010-06-15").put("age", 15);
        Dialog login = atLogin(startGame());
        type(login, "et_account", "young01");
        type(login, "et_pwd", "secret1");
        click(login, "rlt_login");
        waitFor(() -> toast() != null && toast().contains("未达到产品使用年龄"));
        settle();
        assertFalse(hostSaid("onChannelLogined"));
    }

    @Test
    public void registerByPhoneThenLoggedIn() throws Exception {
        click(atLogin(startGame()), "tv_register");
        Dialog reg = await(RegisterDialog.class);
        type(reg, "et_phone", "13800000003");
        click(reg, "tv_getcode");
        waitFor(() -> server.lastSms("13800000003") != null);
        type(reg, "et_username", "newbie01");
        // The code typed is the one the fake server actually sent to that phone.
        type(reg, "et_code", server.lastSms("13800000003"));
        type(reg, "et_setpwd", "secret1");
        click(reg, "rlt_login");
        loginSucceeds();
        assertEquals("newbie01", QmSDK.getUserInfo().getAccount());
        assertEquals("13800000003", QmSDK.getUserInfo().getPhoneNum());
    }

    @Test
    public void registerChecksAsWritten() {
        click(atLogin(startGame()), "tv_register");
        Dialog reg = await(RegisterDialog.class);
        click(reg, "tv_getcode");
        assertEquals("请输入您的手机号码", toast());
        // This 11-digit number is rejected as a phone number, while the numbers starting with 138
        // pass.
        type(reg, "et_phone", "12800000003");
        click(reg, "tv_getcode");
        assertEquals("请输入正确的手机号", toast());
        // "short" has 5 characters, one under the 6 required; this check fires even though the
        // phone field still holds the rejected number.
        type(reg, "et_username", "short");
        click(reg, "rlt_login");
        assertEquals("账号不能少于6位", toast());
        type(reg, "et_username", "newbie01");
        type(reg, "et_phone", "13800000003");
        type(reg, "et_setpwd", "secret1");
        click(reg, "rlt_login");
        assertEquals("请输入验证码", toast());
        type(reg, "et_code", "000000");
        click(reg, "rlt_login");
        // Unlike the earlier checks this toast is waited for, as it arrives only after a request
        // with all fields filled.
        waitFor(() -> "验证码错误".equals(toast()));
        // The agreement box starts checked; unchecking it blocks registration with its own toast,
        // and no user was ever created.
        assertTrue(((CheckBox) viewOf(reg, "cb_xieyi")).isChecked());
        viewOf(reg, "cb_xieyi").performClick();
        click(reg, "rlt_login");
        assertEquals("请先勾选同意用户协议", toast());
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void quickRegisterShowsTheNewAccountAndLogsIn() {
        click(atLogin(startGame()), "tv_quick_register");
        Dialog quick = await(RegisterSuccessDialog.class);
        waitFor(() -> !text(quick, "et_phone").isEmpty());
        // The server holds only the account quick register made, so its account and password must
        // be the ones the success dialog shows.
        JSONObject made = server.users.values().iterator().next();
        assertEquals(made.optString("account"), text(quick, "et_phone"));
        assertEquals(made.optString("password"), text(quick, "et_setpwd"));
        click(quick, "rlt_login");
        loginSucceeds();
        assertEquals(made.optString("uid"), QmSDK.getUserInfo().getUid());
    }

    @Test
    public void forgetPasswordResetsAndLogsInWithTheNewOne() throws Exception {
        server.addUser("player01", "secret1", "13800000001");
        click(atLogin(startGame()), "tv_forget");
        Dialog forget = await(ForgetPWDDialog.class);
        type(forget, "et_find_phone", "13800000001");
        click(forget, "tv_find_getcode");
        waitFor(() -> server.lastSms("13800000001") != null);
        type(forget, "et_uid", "player01");
        type(forget, "et_find_code", server.lastSms("13800000001"));
        type(forget, "et_find_setpwd", "newpass1");
        click(forget, "rlt_login");
        loginSucceeds();
        // The reset needs the phone's SMS code and the account; afterwards the server keeps the
        // new password and login succeeds with it.
        assertEquals("newpass1", server.users.values().iterator().next().getString("password"));
    }

    @Test
    public void launchIntentWithPhoneAndTokenLogsIn() throws Exception {
        String token = server.addUser("bee01", "secret1", "13800000004").getString("token");
        grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("phone", "13800000004").putExtra("game_token", token);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitFor(() -> server.requests("checkGameUpdate").size() > 0);
        // Agreement is stored only after start-up; login then uses the launch extras with no
        // typing, and the login request carries source "4".
        Preferences.put(game, QmSDK.IS_AGREE, true);
        game.plugin.login(game);
        loginSucceeds();
        assertEquals("bee01", QmSDK.getUserInfo().getAccount());
        assertEquals("4", server.requests("login").get(0).getString("source"));
    }

    @Test
    public void verifiedGameBindsPhoneThenIdAndTellsTheGame() throws Exception {
        // With is_verified on, a user with no phone is taken through phone binding and then ID
        // binding before the host hears success.
        server.config.put("is_verified", "1");
        server.addUser("player01", "secret1", "");
        Dialog login = atLogin(startGame());
        type(login, "et_account", "player01");
        type(login, "et_pwd", "secret1");
        click(login, "rlt_login");
        Dialog phone = await(BindPhoneDialog.class);
        type(phone, "et_bind_phone", "13800000005");
        click(phone, "tv_bind_getcode");
        waitFor(() -> server.lastSms("13800000005") != null);
        type(phone, "et_bind_code", server.lastSms("13800000005"));
        click(phone, "rlt_bind_ok");
        Dialog id = await(BindIDcarDialog.class);
        type(id, "et_idcard_name", "李四");
        // The two ID numbers differ only in their last digit, and only the second passes the
        // dialog's check.
        type(id, "et_idcard_num", "110101199003071234");
        click(id, "rlt_idcard_ok");
        assertEquals("身份证号码不合法，请重新输入", toast());
        type(id, "et_idcard_num", "110101199003071233");
        click(id, "rlt_idcard_ok");
        loginSucceeds();
        // After success the plug-in also logs the real-name info it hands to the game.
        waitFor(() -> ShadowLog.getLogsForTag("OppoSdkEnginePlugin").stream()
                .anyMatch(l -> l.msg.startsWith("返回实名信息：")));
        assertEquals("110101199003071233", QmSDK.getUserInfo().getIdcardNum());
        assertEquals("13800000005", server.users.values().iterator().next().getString("mobile"));
    }
}
