/*
 * Drives the game's plug-in the way the host does: starting GameActivity, answering the permission
 * request, logging in through the dialog, uploading roles, paying, exiting, forwarding lifecycle
 * calls and querying QumengUser. Outcomes are checked three ways: log lines under fixed tags, the
 * host's log read through hostLog, and the requests recorded by the local channel server. waitFor
 * is used for asynchronous replies, and settle where the point is that nothing more arrives.
 */
package com.talvalio.dingdingmao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.mw.sdk.QumengUser;
import com.talvalio.example.GameActivity;
import com.talvalio.example.GameTestCase;
import com.talvalio.sdk.config.Configurationer;
import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.dl.AuthInfoDialog;
import com.welvitor.sdk.dl.BindIDFromCenterDialog;
import com.welvitor.sdk.dl.KefuCenterDialog;
import com.welvitor.sdk.dl.PayDialog;
import com.welvitor.sdk.utils.Preferences;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The host's calls to the plug-in, through com.mw.sdk to QmSDK, and what comes back. */
public class PluginTest extends GameTestCase {

    /**
     * These are the two permissions the game asks for at start. A permission request with code 2
     * must carry them in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Matches the text as a substring of any log item under the tag, so "init result" matches any
     * result code.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    private static boolean hostTold(String part) {
        return hostLog().stream().anyMatch(l -> l.contains(part));
    }

    /** Whether the floating ball (an ImageView on its own window) is on the activity's window manager. */
    private static boolean ballShown(Activity activity) {
        // The ball counts as shown if any ImageView is on the activity's window manager; other
        // added views are ignored.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        return wm.getViews().stream().anyMatch(v -> v instanceof ImageView);
    }

    /**
     * Builds the role map passed to uploadRole; only type differs between calls. The server
     * request is then checked for these values under camel-case keys.
     */
    private static Map<String, Object> role(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("role_id", "r77");
        map.put("role_name", "勇者");
        map.put("level", "12");
        map.put("server_id", "s3");
        map.put("server_name", "三区");
        map.put("type", type);
        return map;
    }

    @Test
    public void initApplicationLogsTheHostsAppKey() throws Exception {
        // The app key must appear in the log directly after SDKinit, with no separator.
        Configurationer.setChannelConf(new JSONObject().put("appkey", "host-key-42"));
        new OppoSdkEnginePlugin().initApplication(RuntimeEnvironment.getApplication());
        assertTrue(logged("opposdk", "SDKinithost-key-42"));
    }

    @Test
    public void initActivityWithPermissionsInitsTheSdk() {
        startGame();
        // With permissions granted beforehand, start-up alone must init the SDK and fetch the game
        // config exactly once.
        assertTrue(logged("OppoSdkEnginePlugin", "init result.code:1"));
        assertEquals("10001", QmSDK.getCPInfo().getAppId());
        assertEquals(1, server.requests("getGameConfig").size());
    }

    @Test
    public void initActivityDeniedExplainsAndAsksAgain() {
        // With a rationale set for both permissions, the explain dialog must appear before any
        // system request.
        for (String p : PERMISSIONS) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(p, true);
        }
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explain.isShowing());
        assertEquals("申请权限", shadowOf(explain).getTitle().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Only the dialog's positive button leads to the system request, which must use code 2 and
        // both permissions in order.
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertFalse(logged("OppoSdkEnginePlugin", "init result"));

        // granted in the answer: the SDK inits
        grantPermissions();
        // Permissions are granted on the shadow before the callback, since
        // PermissionUtils.onRequestMorePermissionsResult judges by the current permission state,
        // not by the grant results array.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        waitFor(() -> server.requests("checkGameUpdate").size() > 0);
        assertTrue(logged("OppoSdkEnginePlugin", "init result.code:1"));
    }

    @Test
    public void permissionsRefusedForGoodStillInitTheSdkOnce() {
        // no rationale to show: refused with "don't ask again", asked once, refused again
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Without rationales, setup requests the permissions at once. Even a denial must still
        // lead to a single config fetch.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        waitFor(() -> server.requests("getGameConfig").size() == 1);
        assertTrue(logged("OppoSdkEnginePlugin", "init result.code:1"));
    }

    @Test
    public void loginBeforeThePermissionAnswerInitsTheSdkOnce() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Login before the permission answer makes init run early. The later grant must not run it
        // again.
        activity.plugin.login(activity);
        waitFor(() -> server.requests("getGameConfig").size() == 1);
        grantPermissions();
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        // settle gives a late second config request time to arrive before the count is checked.
        settle();
        assertEquals(1, server.requests("getGameConfig").size());
    }

    @Test
    public void loginReachesPluginAndHost() throws Exception {
        JSONObject user = server.addUser("hero01", "pass123", "");
        GameActivity activity = startGame();
        // There is no login data before login.
        assertEquals(0, activity.plugin.getLoginData().length());
        // With the agreement flag set, login is expected to go straight to the account form.
        Preferences.put(activity, QmSDK.IS_AGREE, true);
        activity.plugin.login(activity);
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "et_account") != null);
        Dialog login = shownDialog();
        type(login, "et_account", "hero01");
        type(login, "et_pwd", "wrong");
        click(login, "rlt_login");
        // A wrong password reports code 2 to the host and leaves no login data; the same dialog is
        // used for the retry.
        waitFor(() -> hostTold("onChannelLogined code:2"));
        assertEquals(0, activity.plugin.getLoginData().length());

        type(login, "et_pwd", "pass123");
        click(login, "rlt_login");
        waitFor(() -> hostTold("onChannelLogined code:1"));
        String uid = user.getString("uid");
        // The server's uid must come back as the logged open_id and in the login data, together
        // with the token and a non-empty expiry.
        assertTrue(logged("OppoSdkEnginePlugin", "open_id='" + uid + "'"));
        JSONObject data = activity.plugin.getLoginData();
        assertEquals(uid, data.getString("uid"));
        assertEquals(user.getString("token"), data.getString("token"));
        assertFalse(data.getString("expired_time").isEmpty());
    }

    @Test
    public void logoutTellsHostAndRemovesBall() throws Exception {
        GameActivity activity = loggedIn("hero02", "pass123", "13800000002");
        // Login puts up the floating ball. Logout must report code 7 to the host and take the ball
        // off the window.
        assertTrue(ballShown(activity));
        activity.plugin.logout();
        assertTrue(hostTold("onResult code:7"));
        assertFalse(ballShown(activity));
    }

    @Test
    public void uploadRoleReachesServer() throws Exception {
        GameActivity activity = loggedIn("hero03", "pass123", "");
        activity.plugin.uploadRole(role("create"));
        activity.plugin.uploadRole(role("upgrade"));
        // Both uploads must reach the server. The first request is checked field by field against
        // role("create") and the logged-in uid.
        waitFor(() -> server.requests("role/uploadRole").size() == 2);
        JSONObject r = server.requests("role/uploadRole").get(0);
        assertEquals("r77", r.getString("roleId"));
        assertEquals("勇者", r.getString("roleName"));
        assertEquals("12", r.getString("roleLevel"));
        assertEquals("s3", r.getString("serverId"));
        assertEquals("三区", r.getString("serverName"));
        assertEquals(QmSDK.getUserInfo().getUid(), r.getString("uid"));
        // "start", entering the game, is reported too
        activity.plugin.uploadRole(role("start"));
        waitFor(() -> server.requests("role/uploadRole").size() == 3);
    }

    @Test
    public void uploadRoleBeforeLoginAsksToLogIn() {
        GameActivity activity = startGame();
        activity.plugin.uploadRole(role("create"));
        // Without a logged-in user, the call is refused with a toast, and settle shows that no
        // request goes out later.
        assertEquals("请先登录", toast());
        settle();
        assertEquals(0, server.requests("role/uploadRole").size());
    }

    @Test
    public void payHandsTheOrderToQmSdk() throws Exception {
        GameActivity activity = loggedIn("hero04", "pass123", "");
        activity.plugin.pay(new JSONObject().put("role_id", "r77").put("role_name", "勇者")
                .put("product_id", "p6").put("product_name", "60元宝").put("amount", "6.00")
                .put("server_id", "s3").put("server_name", "三区").put("extend", "cp-ext").put("order", "cp-001"));
        Dialog pay = shownDialog();
        assertTrue(pay instanceof PayDialog);
        // The amount "6.00" is shown and sent as "6.0", so it is parsed as a number and printed
        // again.
        assertEquals("6.0", text(pay, "tv_order_money"));
        assertTrue(logged("BaiduUtils", "onOrderSubmit order=cp-001 amount=6.0"));
        // Choosing the first Alipay entry submits the order. The server must see the role, extend
        // as ext, the amount and type ali.
        click(pay, "llt_alipay0");
        waitFor(() -> server.requests("api/order").size() == 1);
        JSONObject order = server.requests("api/order").get(0);
        assertEquals("r77", order.getString("role_id"));
        assertEquals("勇者", order.getString("role_name"));
        assertEquals("cp-ext", order.getString("ext"));
        assertEquals("6.0", order.getString("amount"));
        assertEquals("ali", order.getString("type"));
    }

    @Test
    public void onExitCancelKeepsGameConfirmEndsIt() throws Exception {
        GameActivity activity = loggedIn("hero05", "pass123", "");
        // onExit(null) shows the exit dialog. Its negative button, whose view is named negtive,
        // closes it and leaves the activity running.
        activity.plugin.onExit(null);
        Dialog exit = shownDialog();
        assertNotNull(viewOf(exit, "positive"));
        click(exit, "negtive");
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.plugin.onExit(null);
        Dialog exit2 = shownDialog();
        SecurityManager old = System.getSecurityManager();
        // Confirming ends the process through System.exit. A SecurityManager that refuses
        // checkExit turns the exit into an exception the test can catch, checkPermission allows
        // everything else, and the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(exit2, "positive");
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // Before the exit, the activity must be finishing and a logout must be sent with the
        // user's uid.
        assertTrue(activity.isFinishing());
        waitFor(() -> server.requests("logout").size() == 1);
        assertEquals(QmSDK.getUserInfo().getUid(), server.requests("logout").get(0).getString("uid"));
    }

    @Test
    public void lifecycleReachesQmSdk() throws Exception {
        GameActivity activity = loggedIn("hero06", "pass123", "");
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        // Logs are cleared so the pause and resume checks only see lines from these calls.
        ShadowLog.clear();
        system.callActivityOnPause(activity);
        assertTrue(logged("QmSDK", "onPause"));
        assertTrue(logged("TouTiaoUtils", "onPause"));
        system.callActivityOnResume(activity);
        assertTrue(logged("QmSDK", "doonResume"));
        assertTrue(logged("GDTUtils", "onResume"));

        // A result for request code 7 is expected to be logged under BaiduUtils with its code
        // unchanged.
        activity.onRequestPermissionsResult(7, PERMISSIONS, new int[]{0, 0});
        assertTrue(logged("BaiduUtils", "onRequestPermissionResult 7"));

        // a pay dialog waits for the pay page's result, then queries the order
        activity.plugin.pay(new JSONObject().put("role_id", "r").put("role_name", "n").put("product_id", "p")
                .put("product_name", "x").put("amount", "1").put("server_id", "s").put("server_name", "s")
                .put("extend", "e").put("order", "o"));
        // An OK result for request code 8001 must make the open pay dialog query the order exactly
        // once.
        shadowOf(activity).callOnActivityResult(8001, Activity.RESULT_OK, null);
        waitFor(() -> server.requests("api/query").size() == 1);

        // A new intent carrying phone and game_token logs the current player out: the host is told
        // code 7, the ball is removed and a logout request is sent.
        system.callActivityOnNewIntent(activity, new Intent().putExtra("phone", "13800000006").putExtra("game_token", "t"));
        assertTrue(hostTold("onResult code:7"));
        assertFalse(ballShown(activity));
        waitFor(() -> server.requests("logout").size() == 1);
    }

    @Test
    public void qumengUserAnswersTheCaller() throws Exception {
        // This user has real-name data on the server, so the anti-addiction answer must report
        // status 1, age 35 as a number, and the ID number.
        server.addUser("hero07", "pass123", "").put("name", "张三").put("num", "110101199001011234")
                .put("birthday", "1990-01-01").put("age", 35);
        GameActivity activity = loggedIn("hero07", "pass123", "");
        QumengUser user = QumengUser.getInstance(activity);
        // realNameRegister is a supported method name and loginCustom is not.
        assertTrue(user.isSupportMethod("realNameRegister"));
        assertFalse(user.isSupportMethod("loginCustom"));

        user.realNameRegister();
        assertTrue(shownDialog() instanceof AuthInfoDialog);
        shownDialog().dismiss();

        user.queryAntiAddiction();
        assertTrue(logged("OppoSdkEnginePlugin",
                "返回实名信息：{\"verifyStatus\":\"1\",\"age\":35,\"id\":\"110101199001011234\""));

        // showAccountCenter returns false, yet the service center dialog still appears afterwards.
        assertFalse(user.showAccountCenter());
        waitFor(() -> shownDialog() instanceof KefuCenterDialog);
    }

    @Test
    public void realNameRegisterWithoutIdOpensTheBinding() throws Exception {
        GameActivity activity = loggedIn("hero08", "pass123", "");
        QumengUser.getInstance(activity).realNameRegister();
        // With no ID on record, real-name registration opens the binding dialog, and the query
        // reports status 0 with age "0" as a string.
        assertTrue(shownDialog() instanceof BindIDFromCenterDialog);
        QumengUser.getInstance(activity).queryAntiAddiction();
        assertTrue(logged("OppoSdkEnginePlugin", "返回实名信息：{\"verifyStatus\":\"0\",\"age\":\"0\""));
    }
}
