/*
 * Robolectric tests of the payment flow: a game pay request through the plug-in opens PayDialog,
 * and each payment button is driven against the fake server's users, orders and coupons. Outcomes
 * are read from the plug-in's "pay result" log lines, from requests the server recorded, and from
 * the pay page activity started for result. askPay sends the same fixed order for role r1 and
 * product p1 with only the amount changing, and pay also waits until the dialog is ready. Coupon,
 * binding, recharge and PayResult parsing tests share these helpers.
 */
package com.welvitor.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mw.sdk.MWSDK;
import com.talvalio.example.GameActivity;
import com.talvalio.example.GameTestCase;
import com.welvitor.sdk.activity.MyPayActivity;
import com.welvitor.sdk.dl.CodePayView;
import com.welvitor.sdk.dl.PayDialog;
import com.welvitor.sdk.dl.UserCenterDialog;
import com.welvitor.sdk.entity.PayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends GameTestCase {

    /** The game asks the plug-in to pay, as the host does; returns the PayDialog once its balance is read. */
    private Dialog pay(GameActivity game, String amount) throws Exception {
        askPay(game, amount);
        // The balance text is the readiness sign: it matches the server's fmoney only once the
        // dialog has read the user's balance.
        waitFor(() -> shownDialog() instanceof PayDialog && text(shownDialog(), "tv_balance")
                .equals("钱包余额:" + user().optString("fmoney")));
        return shownDialog();
    }

    private static void askPay(GameActivity game, String amount) throws Exception {
        game.plugin.pay(new JSONObject().put("role_id", "r1").put("role_name", "勇者").put("product_id", "p1")
                .put("product_name", "元宝").put("amount", amount).put("server_id", "s1")
                .put("server_name", "一区").put("extend", "ext-1").put("order", "cp-1"));
    }

    private JSONObject user() {
        // Keyed by the logged-in uid, so valid only after login; tests edit the returned record
        // directly, and the SDK's later changes to it show up here.
        return server.users.get(QmSDK.getUserInfo().getUid());
    }

    /** What the plug-in's listener heard of payments. */
    private static List<String> payResults() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OppoSdkEnginePlugin")) {
            // Tests count these lines to know that a payment has finished.
            if (item.msg.startsWith("pay result")) lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void walletPaysWithEnoughBalanceOnlyAndWhenOn() throws Exception {
        GameActivity game = loggedIn("wallet01", "pw123456", "13800000001");
        // Set before the dialog opens, since pay waits for exactly this value to show.
        user().put("fmoney", "100.00");
        click(pay(game, "30"), "llt_fpay");
        // The wallet asks for confirmation first; paying 30 leaves 100.00 - 30 = 70.00 and the
        // host hears code:10.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> payResults().size() == 1);
        assertTrue(payResults().get(0).startsWith("pay result. code:10"));
        assertEquals("70.00", user().getString("fmoney"));

        // 80 is above the 70.00 left, so the insufficient-balance toast appears; with
        // MWSDK_CanUseFMoney set to "0", even 10 is refused.
        click(pay(game, "80"), "llt_fpay");
        assertEquals("账号余额不足", toast());
        MWSDK.getInstance().getSDKParams().put("MWSDK_CanUseFMoney", "0");
        click(pay(game, "10"), "llt_fpay");
        assertEquals("暂不可用", toast());
        settle();
        // Only one order exists, so both refusals came before any order was made and the balance
        // is unchanged.
        assertEquals(1, server.requests("api/order").size());
        assertEquals("70.00", user().getString("fmoney"));
    }

    @Test
    public void wechatH5OpensThePayPageAndTheUnpaidOrderFails() throws Exception {
        GameActivity game = loggedIn("wechat01", "pw123456", "13800000002");
        // llt_wxpay opens MyPayActivity for result with the server's pay URL for the new order,
        // and the page loads that same URL.
        click(pay(game, "6"), "llt_wxpay");
        ShadowActivity shadow = shadowOf(game);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MyPayActivity.class.getName(), started.getComponent().getClassName());
        String trade = server.orders.keySet().iterator().next();
        assertEquals(server.url + "/pay/" + trade, started.getStringExtra("url"));
        MyPayActivity page = Robolectric.buildActivity(MyPayActivity.class, started).setup().get();
        WebView web = page.findViewById(id("webview"));
        assertEquals(server.url + "/pay/" + trade, shadowOf(web).getLastLoadedUrl());

        // Answering with result 0 and no data makes the SDK query the order by trade_no; since
        // nothing was paid the host hears code:11.
        shadow.receiveResult(started, 0, null);
        waitFor(() -> payResults().size() == 1);
        assertTrue(payResults().get(0).startsWith("pay result. code:11"));
        assertEquals(trade, server.requests("api/query").get(0).getString("trade_no"));
    }

    @Test
    public void alipayAppAnswersUnpaid() throws Exception {
        GameActivity game = loggedIn("alipay01", "pw123456", "13800000003");
        click(pay(game, "6"), "llt_alipay");
        waitFor(() -> payResults().size() == 1);
        assertTrue(payResults().get(0).startsWith("pay result. code:11"));
        assertEquals("ali", server.requests("api/order").get(0).getString("type"));
    }

    @Test
    public void scanPayShowsAmountAndCodePage() throws Exception {
        GameActivity game = loggedIn("scan0001", "pw123456", "13800000004");
        click(pay(game, "6"), "llt_alipay_scan");
        waitFor(() -> shownDialog() instanceof CodePayView);
        Dialog code = shownDialog();
        // The amount 6 is shown with one decimal as "￥6.0", and code_webview loads the order's pay
        // URL.
        assertEquals("￥6.0", text(code, "tv_money"));
        assertEquals("请用支付宝扫一扫付款", text(code, "tv_content"));
        String trade = server.orders.keySet().iterator().next();
        assertEquals(server.url + "/pay/" + trade, shadowOf((WebView) viewOf(code, "code_webview")).getLastLoadedUrl());
    }

    @Test
    public void couponsAreListedChosenAndReceived() throws Exception {
        GameActivity game = loggedIn("coupon01", "pw123456", "13800000005");
        String uid = QmSDK.getUserInfo().getUid();
        // c1 takes 30 off only at 100 or more, c2 takes 5 off at 20 or more; for a payment of 30
        // only c2 applies, so it is chosen and 30 - 5 = 25.0 is due.
        server.coupons.add(new JSONObject().put("coupon_id", "c1").put("coupon_temp_id", "t1").put("user_id", uid)
                .put("price", "30").put("full_price", "100").put("used", false));
        server.coupons.add(new JSONObject().put("coupon_id", "c2").put("coupon_temp_id", "t2").put("user_id", uid)
                .put("price", "5").put("full_price", "20").put("used", false));
        Dialog dlg = pay(game, "30");
        waitFor(() -> text(dlg, "tv_coupon").equals("5元(满20可用)"));
        assertEquals("25.0", text(dlg, "tv_true_money"));
        click(dlg, "iv_open");
        PopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(drop.isShowing());
        ViewGroup rows = (ViewGroup) drop.getContentView();
        assertEquals(2, rows.getChildCount());
        // The drop list keeps both rows in coupon order: c1 marked unusable, c2 marked chosen.
        assertEquals("不可用", ((TextView) rows.getChildAt(0).findViewById(id("tv_use"))).getText().toString());
        assertEquals("已选", ((TextView) rows.getChildAt(1).findViewById(id("tv_use"))).getText().toString());
        drop.dismiss();
        click(dlg, "llt_alipay");
        waitFor(() -> server.orders.size() == 1);
        JSONObject order = server.orders.values().iterator().next();
        assertEquals("c2", order.getString("coupon_id"));
        // The order carries the chosen coupon and the reduced amount with two decimals.
        assertEquals("25.00", order.getString("pay_amount"));

        waitFor(() -> payResults().size() == 1);
        // Removing c2 leaves only the unusable c1, and offer t3 (3 off at 10) is added; clicking
        // the coupon text claims it as the server's second coupon, so 30 - 3 = 27.0 is due.
        server.coupons.remove(1);
        server.couponOffers.add(new JSONObject().put("coupon_temp_id", "t3").put("price", "3").put("full_price", "10"));
        Dialog again = pay(game, "30");
        waitFor(() -> text(again, "tv_coupon").equals("暂无可用，点击领取"));
        click(again, "tv_coupon");
        waitFor(() -> text(again, "tv_coupon").equals("3元(满10可用)"));
        assertEquals("t3", server.coupons.get(1).getString("coupon_temp_id"));
        assertEquals("27.0", text(again, "tv_true_money"));
        click(again, "iv_open");
        // The list again has two rows, c1 and the claimed t3.
        assertEquals(2, ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildCount());
    }

    @Test
    public void payingBindsPhoneThenIdFirstWhenConfigAsks() throws Exception {
        // With is_realname_and_phone on, a user with no phone must bind a phone and then an ID
        // before PayDialog opens; those dialogs are found by field id.
        server.config.put("is_realname_and_phone", "1");
        GameActivity game = loggedIn("bind0001", "pw123456", "");
        askPay(game, "6");
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "et_bind_phone") != null);
        Dialog phone = shownDialog();
        type(phone, "et_bind_phone", "13900000006");
        click(phone, "tv_bind_getcode");
        waitFor(() -> server.lastSms("13900000006") != null);
        type(phone, "et_bind_code", server.lastSms("13900000006"));
        click(phone, "rlt_bind_ok");
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "et_idcard_name") != null);
        Dialog id = shownDialog();
        type(id, "et_idcard_name", "张三");
        type(id, "et_idcard_num", "11010519491231002X");
        click(id, "rlt_idcard_ok");
        waitFor(() -> shownDialog() instanceof PayDialog);
        assertEquals("13900000006", user().getString("mobile"));
        assertEquals("11010519491231002X", user().getString("num"));
    }

    @Test
    public void rechargeFromUserCentrePostsDepositAndOpensPayPage() throws Exception {
        GameActivity game = loggedIn("charge01", "pw123456", "13800000007");
        new UserCenterDialog(game).show();
        click(shownDialog(), "llt_charge");
        Dialog charge = shownDialog();
        GridView grid = viewOf(charge, "gridview");
        waitFor(() -> grid.getChildCount() == 4);
        // The label of grid item 1 keeps its trailing space.
        assertEquals("1000元 ", ((TextView) grid.getChildAt(1).findViewById(id("tv_1"))).getText().toString());
        // Choosing item 3 hides llt_wx and shows iv_ali_check; after choosing item 1, llt_wx can
        // be picked and shows its own check.
        grid.getChildAt(3).findViewById(id("llt_o")).performClick();
        assertEquals(View.GONE, viewOf(charge, "llt_wx").getVisibility());
        assertEquals(View.VISIBLE, viewOf(charge, "iv_ali_check").getVisibility());
        grid.getChildAt(1).findViewById(id("llt_o")).performClick();
        click(charge, "llt_wx");
        assertEquals(View.VISIBLE, viewOf(charge, "iv_wx_check").getVisibility());
        click(charge, "rlt_ok");
        ShadowActivity shadow = shadowOf(game);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        JSONObject deposit = server.requests("api/deposit").get(0);
        // Confirming posts the amount with two decimals and type "wechat", then opens
        // MyPayActivity with the pay URL of the resulting order.
        assertEquals("1000.00", deposit.getString("amount"));
        assertEquals("wechat", deposit.getString("type"));
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MyPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url + "/pay/" + server.orders.keySet().iterator().next(), started.getStringExtra("url"));
    }

    @Test
    public void payResultReadsTheStatusBetweenBraces() {
        // The status is read from between the braces after resultStatus=, wherever that field
        // sits; with no such field, or a null string, the result is null.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={trade_no=1}").getResultStatus());
        assertEquals("6001", new PayResult("memo={用户中途取消};resultStatus={6001};result={}").getResultStatus());
        assertNull(new PayResult("memo={x}").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
    }
}
