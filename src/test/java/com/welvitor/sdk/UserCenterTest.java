/*
 * Exercises the floating ball and the user-centre dialogs against the test server, starting from a
 * logged-in game. ball finds the ball as an ImageView among the views Robolectric records on the
 * activity's window manager, and touch sends it synthetic motion events. open taps the ball, then
 * a centre row, and waits until a dialog of the expected class is shown. serverUser reads the
 * server's stored record, so each test can compare what the client shows or keeps with what the
 * server holds. The tests cover balance and edge docking, phone binding and change, real-name
 * binding, password change and its checks, the service contact, logout, and refusal of bad input.
 */
package com.welvitor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalio.example.GameActivity;
import com.talvalio.example.GameTestCase;
import com.welvitor.sdk.dl.AuthInfoDialog;
import com.welvitor.sdk.dl.BindIDFromCenterDialog;
import com.welvitor.sdk.dl.BindPhoneFromCenterDialog;
import com.welvitor.sdk.dl.ChangePwdDialog;
import com.welvitor.sdk.dl.CheckNewPhoneDialog;
import com.welvitor.sdk.dl.CheckOldPhoneDialog;
import com.welvitor.sdk.dl.ServerDialog;
import com.welvitor.sdk.dl.UserCenterDialog;
import com.welvitor.sdk.engine.UserDao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The floating ball, the user centre and the account screens it opens. */
public class UserCenterTest extends GameTestCase {

    private static ImageView ball(Activity act) {
        // The ball is added straight to the window manager, not to the layout, so only the
        // shadow's view list can reach it.
        ShadowWindowManagerImpl wm = Shadow.extract(act.getWindowManager());
        for (View v : wm.getViews()) {
            if (v instanceof ImageView) return (ImageView) v;
        }
        // null when no ImageView is attached, as is expected after logout.
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; recycle hands the event back
        // once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // An always-true condition: the call is here for the pending work waitFor runs before
        // returning, not for the check.
        waitFor(() -> true);
    }

    private JSONObject serverUser(String account) {
        // Matches on the account field, giving the first match, or null if no server user has that
        // account.
        for (JSONObject u : server.users.values()) {
            if (u.optString("account").equals(account)) return u;
        }
        return null;
    }

    /** Taps the ball, then the centre's row, and returns the dialog that opens. */
    private static Dialog open(Activity act, String row, Class<?> type) {
        ImageView ball = ball(act);
        // A down and an up at the same point with no move count as a tap, so the ball opens the
        // centre instead of being dragged.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_UP, 10, 100);
        waitFor(() -> shownDialog() instanceof UserCenterDialog);
        // A null row leaves the centre itself as the dialog to wait for, so type must then be
        // UserCenterDialog.
        if (row != null) click(shownDialog(), row);
        waitFor(() -> type.isInstance(shownDialog()));
        return shownDialog();
    }

    /** Types a code into an ActivationCodeBox as a player does. */
    private static void typeCode(Dialog d, String code) {
        ((TextView) ((ViewGroup) viewOf(d, "activationCode")).getChildAt(0)).setText(code);
    }

    @Test
    public void ballOpensCentreWithBalanceAndDocksToNearerEdge() throws Exception {
        Activity act = loggedIn("player1", "secret1", "");
        // The balance is changed on the server after login, so the centre has to fetch it when
        // opened.
        serverUser("player1").put("fmoney", "12.5");
        Dialog centre = open(act, null, UserCenterDialog.class);
        assertEquals("player1", text(centre, "tv_name"));
        assertEquals("账号ID:" + QmSDK.getUserInfo().getUid(), text(centre, "tvUid"));
        // The value arrives after the centre shows, hence the wait; 12.5 is shown with two
        // decimals as 12.50.
        waitFor(() -> text(centre, "tv_fmoney").equals("12.50"));

        ImageView ball = ball(act);
        int width = act.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        touch(ball, MotionEvent.ACTION_DOWN, 5, 100);
        // Dropped at width minus 60, nearer the right edge, the ball docks flush right, so lp.x
        // equals width minus the ball's width.
        touch(ball, MotionEvent.ACTION_MOVE, width - 60, 120);
        touch(ball, MotionEvent.ACTION_UP, width - 60, 120);
        assertEquals(width - ball.getWidth(), lp.x);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 100);
        // Dropped at x 40, nearer the left edge, it docks at 0.
        touch(ball, MotionEvent.ACTION_MOVE, 40, 100);
        touch(ball, MotionEvent.ACTION_UP, 40, 100);
        assertEquals(0, lp.x);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After three idle seconds the ball tucks two thirds of its width past the left edge; the
        // minus is applied first and division truncates toward zero, so a 61-pixel ball gives
        // -61/3 = -20, then -40.
        assertEquals(-ball.getWidth() / 3 * 2, lp.x);
    }

    @Test
    public void bindPhoneFromCentre() throws Exception {
        Activity act = loggedIn("player1", "secret1", "");
        Dialog bind = open(act, "llt_bind", BindPhoneFromCenterDialog.class);
        type(bind, "et_bind_phone", "13900000002");
        click(bind, "tv_bind_getcode");
        waitFor(() -> server.lastSms("13900000002") != null);
        // The code is read from the last SMS the server recorded for that number, so it always
        // matches what was sent.
        type(bind, "et_bind_code", server.lastSms("13900000002"));
        click(bind, "rlt_bind_ok");
        waitFor(() -> "13900000002".equals(QmSDK.getUserInfo().getPhoneNum()));
        assertEquals("13900000002", serverUser("player1").getString("mobile"));
        // A successful bind closes the dialog as well as updating both client and server.
        assertTrue(!bind.isShowing());
    }

    @Test
    public void changePhoneWithOldThenNewCode() throws Exception {
        Activity act = loggedIn("player1", "secret1", "13800000001");
        Dialog old = open(act, "llt_bind", CheckOldPhoneDialog.class);
        // The bound phone is shown masked, with the middle four digits hidden.
        assertEquals("验证码发送至：138****0001", text(old, "tv_phone"));
        click(old, "tv_bind_getcode");
        waitFor(() -> server.lastSms("13800000001") != null);
        // The code field here is an ActivationCodeBox, so typeCode writes into its first child
        // instead of using type.
        typeCode(old, server.lastSms("13800000001"));
        click(old, "rlt_bind_ok");
        // A correct code for the old phone moves on to the new-phone dialog.
        waitFor(() -> shownDialog() instanceof CheckNewPhoneDialog);
        Dialog neu = shownDialog();
        type(neu, "et_bind_phone", "13900000002");
        click(neu, "tv_bind_getcode");
        waitFor(() -> server.lastSms("13900000002") != null);
        typeCode(neu, server.lastSms("13900000002"));
        click(neu, "rlt_bind_ok");
        waitFor(() -> "13900000002".equals(QmSDK.getUserInfo().getPhoneNum()));
        assertEquals("13900000002", serverUser("player1").getString("mobile"));
    }

    @Test
    public void realNameFromCentreThenAuthInfoMasked() throws Exception {
        Activity act = loggedIn("player1", "secret1", "");
        Dialog bind = open(act, "llt_name", BindIDFromCenterDialog.class);
        type(bind, "et_idcard_name", "张三丰");
        type(bind, "et_idcard_num", "11010519491231002X");
        click(bind, "rlt_idcard_ok");
        // The upper-case X form is kept on the client exactly as it was entered.
        waitFor(() -> "11010519491231002X".equals(QmSDK.getUserInfo().getIdcardNum()));
        Dialog info = open(act, "llt_name", AuthInfoDialog.class);
        // Only the first character of the name and the first two digits of the ID stay visible.
        assertEquals("真实姓名：张**", text(info, "tvName"));
        assertEquals("身份证号码：11****", text(info, "tvIdentify"));
    }

    @Test
    public void changePasswordKeptAndLogsIn() throws Exception {
        GameActivity act = loggedIn("player1", "secret1", "");
        Dialog d = open(act, "llt_pwd", ChangePwdDialog.class);
        type(d, "et_oldpwd", "secret1");
        type(d, "et_new1", "newpass9");
        type(d, "et_new2", "newpass9");
        click(d, "rlt_ok");
        waitFor(() -> shownDialog() instanceof UserCenterDialog);
        // The new password is kept in the local account as well as stored on the server.
        assertEquals("newpass9", UserDao.getInstance(act).findOneUser().password);
        assertEquals("newpass9", serverUser("player1").getString("password"));
        // Logging in again prefills the password field from the kept account, which must now hold
        // the new password.
        act.plugin.login(act);
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "et_pwd") != null);
        assertEquals("newpass9", text(shownDialog(), "et_pwd"));
        click(shownDialog(), "rlt_login");
        // Two success callbacks are expected: one from loggedIn and one from this second login.
        waitFor(() -> hostLog().stream().filter(l -> l.startsWith("onChannelLogined code:1")).count() == 2);
    }

    @Test
    public void changePasswordChecks() throws Exception {
        Activity act = loggedIn("player1", "secret1", "");
        Dialog d = open(act, "llt_pwd", ChangePwdDialog.class);
        // Each row lists the old password, new, repeated and the expected toast; all four are
        // refused on the client, so none of them sends a request.
        String[][] cases = {{"", "abcdef", "abcdef", "输入不能为空"}, {"secret1", "abc", "abc", "密码不能少于6位"},
                {"secret1", "abcdef", "abcdeg", "两次新密码不一致，请重新输入"},
                {"secret1", "secret1", "secret1", "新密码不能与原密码一致，请重新输入"}};
        // The same dialog is reused for every row, and each type call replaces the previous row's
        // text.
        for (String[] c : cases) {
            type(d, "et_oldpwd", c[0]);
            type(d, "et_new1", c[1]);
            type(d, "et_new2", c[2]);
            click(d, "rlt_ok");
            assertEquals(c[3], toast());
        }
        type(d, "et_oldpwd", "wrong12");
        type(d, "et_new1", "abcdef");
        type(d, "et_new2", "abcdef");
        click(d, "rlt_ok");
        waitFor(() -> "原密码错误".equals(toast()));
        // One changePwd request, from the wrong-old-password attempt only, proves that the four
        // rows above never reached the server.
        assertEquals(1, server.requests("user/changePwd").size());
        assertEquals("secret1", serverUser("player1").getString("password"));
        // A refused change leaves both the server record and the kept account on the old password.
        assertEquals("secret1", UserDao.getInstance(act).findOneUser().password);
    }

    @Test
    public void serviceCentreShowsConfigContact() throws Exception {
        // The contact text is taken from the server config, not from the client.
        server.config.put("contact", "客服QQ：123456789");
        Activity act = loggedIn("player1", "secret1", "");
        Dialog d = open(act, "llt_normal_sevice", ServerDialog.class);
        assertEquals("客服QQ：123456789", text(d, "tv_contact"));
    }

    @Test
    public void logoutFromCentre() throws Exception {
        Activity act = loggedIn("player1", "secret1", "");
        Dialog centre = open(act, null, UserCenterDialog.class);
        click(centre, "llt_out");
        // Logout sends a single logout request and reports code 7 to the host; the ball and every
        // dialog are then gone.
        waitFor(() -> server.requests("logout").size() == 1);
        assertTrue(hostLog().stream().anyMatch(l -> l.startsWith("onResult code:7")));
        assertNull(ball(act));
        assertNull(shownDialog());
        assertTrue(!centre.isShowing());
    }

    @Test
    public void bindScreensRefuseBadInput() throws Exception {
        Activity act = loggedIn("player1", "secret1", "");
        Dialog bind = open(act, "llt_bind", BindPhoneFromCenterDialog.class);
        // Each row lists phone, code and expected toast; 12345 fails the phone format before the
        // code is looked at.
        String[][] cases = {{"", "1", "请输入您的手机号码"}, {"12345", "1", "请输入正确的手机号"},
                {"13900000002", "", "请输入您的验证码"}};
        for (String[] c : cases) {
            type(bind, "et_bind_phone", c[0]);
            type(bind, "et_bind_code", c[1]);
            click(bind, "rlt_bind_ok");
            assertEquals(c[2], toast());
        }
        click(bind, "tv_bind_getcode");
        waitFor(() -> server.lastSms("13900000002") != null);
        // Picks whichever of 000000 or 000001 differs from the code sent, so the entered code is
        // always wrong.
        type(bind, "et_bind_code", server.lastSms("13900000002").equals("000000") ? "000001" : "000000");
        click(bind, "rlt_bind_ok");
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code changes nothing on either side, and the phone stays empty.
        assertEquals("", QmSDK.getUserInfo().getPhoneNum());
        assertEquals("", serverUser("player1").getString("mobile"));

        Dialog id = open(act, "llt_name", BindIDFromCenterDialog.class);
        click(id, "rlt_idcard_ok");
        assertEquals("身份证或者姓名不能为空", toast());
        type(id, "et_idcard_name", "张三丰");
        // Same first 17 characters as the valid 11010519491231002X but ending in 1, so the check
        // digit fails on the client.
        type(id, "et_idcard_num", "110105194912310021");
        click(id, "rlt_idcard_ok");
        assertEquals("身份证号码不合法，请重新输入", toast());
        settle();
        // No certification request was sent, which shows that both refusals were made on the
        // client.
        assertEquals(0, server.requests("cert/authCertAuth").size());
    }

    @Test
    public void wrongOldPhoneCodeStaysOnCheck() throws Exception {
        Activity act = loggedIn("player1", "secret1", "13800000001");
        Dialog old = open(act, "llt_bind", CheckOldPhoneDialog.class);
        // An empty code is refused before any SMS has been requested.
        click(old, "rlt_bind_ok");
        assertEquals("请输入验证码", toast());
        click(old, "tv_bind_getcode");
        waitFor(() -> server.lastSms("13800000001") != null);
        typeCode(old, server.lastSms("13800000001").equals("000000") ? "000001" : "000000");
        click(old, "rlt_bind_ok");
        waitFor(() -> "验证码错误".equals(toast()));
        // After a wrong code, the same dialog instance is still the one shown.
        assertTrue(shownDialog() == old);
    }
}
