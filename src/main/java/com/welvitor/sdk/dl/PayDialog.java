/*
 * Shows a payment sheet for one order: it loads the wallet balance and the coupons for the order's
 * amount, and lets the user pay through the "wechat" or "ali" channels, with the wallet balance,
 * or with a scan code. The OrderInfo given to the constructor is shared state. Each click sets its
 * type, and the selected coupon_id is sent with every order request. App and H5 payments start an
 * activity for result with request code 8001, and the DialogForResult registered in onView turns
 * that result into a server-side order query. Alipay app payments run PayTask on a worker thread
 * and return their result through MyHandler. Outcomes reach the caller through the PayCallback
 * captured at construction.
 */
package com.welvitor.sdk.dl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.activity.MyPayActivity;
import com.welvitor.sdk.entity.CPInfo;
import com.welvitor.sdk.entity.Coupon;
import com.welvitor.sdk.entity.OrderInfo;
import com.welvitor.sdk.entity.PayResult;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.inter.DialogForResult;
import com.welvitor.sdk.inter.PayCallback;
import com.welvitor.sdk.net.ConstantApi;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NetBase;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.net.NormalThread;
import com.welvitor.sdk.security.Rsa;
import com.welvitor.sdk.utils.AFResourceUtil;
import com.welvitor.sdk.utils.BaiduUtils;
import com.welvitor.sdk.utils.GDTUtils;
import com.welvitor.sdk.utils.KuaiShouUtils;
import com.welvitor.sdk.utils.LogUtil;
import com.welvitor.sdk.utils.TouTiaoUtils;
import com.welvitor.sdk.view.CouponListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content comes from the MyBaseDialog hooks getLayoutId and onView. act, findView, findXmlId,
 * showToats, dismissDialog and Tag are not declared here, so they are inherited from that base.
 */
public class PayDialog extends MyBaseDialog {

    /**
     * The Message.what value that marks an Alipay SDK result; MyHandler ignores any other value.
     */
    public static final int SDK_PAY_FLAG = 1;
    TextView tv_balance, tv_order_money;
    ImageView iv_back;
    LinearLayout llt_pay1, llt_pay2, llt_pay3, llt_wxpay, llt_alipay, llt_fpay, llt_wxpay0, llt_alipay0, llt_wxpay_scan, llt_alipay_scan;
    /**
     * user and mUserInfo are both read from QmSDK.getUserInfo() once, at construction. user
     * receives the refreshed balance and is null-checked in orderCheck. mUserInfo is used for the
     * balance check and the order query.
     */
    UserInfo user = QmSDK.getUserInfo();
    private MyHandler handler;
    private OrderInfo mOrderInfo = null;
    private UserInfo mUserInfo = QmSDK.getUserInfo();
    private CPInfo cpInfo = QmSDK.getCPInfo();
    /**
     * Captured once, so a callback set on the SDK after this dialog is built is not seen by it.
     */
    PayCallback payCallback = QmSDK.getInstance().getPayCallback();
    /**
     * The amount shown as the true price after a coupon. It is a string built from a double, e.g.
     * "85.0", and is recomputed by initCouponList and the coupon item listener. coupon_id stays
     * "0" until a coupon is chosen and goes into every order request.
     */
    String payAmount = "0";
    String coupon_id = "0";
    TextView tv_coupon, tv_true_money;
    ImageView iv_open;
    CouponListView couponListView;
    RelativeLayout rlt_coupon;

    public PayDialog(@NonNull Activity context, OrderInfo mOrderInfo) {
        super(context);
        // A Handler built with no Looper argument binds to the current thread's Looper. The dialog
        // must therefore be built on a thread that has one, normally the UI thread, so that
        // handleMessage can touch views.
        handler = new MyHandler();
        this.mOrderInfo = mOrderInfo;
    }

    private class MyHandler extends Handler {
        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            // The "data" key matches the Bundle filled by the Alipay runnable in createOrder.
            String str = paramMessage.getData().getString("data");
            if (paramMessage.what == SDK_PAY_FLAG) {
                String resultStatus = new PayResult(str).getResultStatus();
                // resultStatus 为“9000”表示支付成功，“8000”表示结果确认中
                if (TextUtils.equals(resultStatus, "9000")) {
                    // onPayOKCallback also calls dismissDialog. The four onPay calls that follow
                    // report the paid order with channel "alipay".
                    onPayOKCallback();
                    TouTiaoUtils.onPay(mOrderInfo, "alipay");
                    KuaiShouUtils.onPay(mOrderInfo);
                    GDTUtils.onPay(mOrderInfo);
                    BaiduUtils.onPay(mOrderInfo);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    showToats("支付结果确认中");
                } else {
                    // Any status other than "9000" or "8000" is reported as a failure, using the
                    // order id stored by createOrder.
                    onPayFailureCallback(mOrderInfo.getOrderid());
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Looks up the layout by resource name rather than through a generated R constant.
        return findXmlId("pay_activity");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        // Views are found by resource name. Each clickable view gets the same onClickListener,
        // which dispatches on view identity.
        tv_balance = (TextView) findView("tv_balance");
        tv_order_money = (TextView) findView("tv_order_money");


        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);


        llt_pay1 = (LinearLayout) findView("llt_pay1");
        llt_pay2 = (LinearLayout) findView("llt_pay2");
        llt_pay3 = (LinearLayout) findView("llt_pay3");

        llt_wxpay = (LinearLayout) findView("llt_wxpay");
        llt_wxpay.setOnClickListener(onClickListener);
        llt_wxpay_scan = (LinearLayout) findView("llt_wxpay_scan");
        llt_wxpay_scan.setOnClickListener(onClickListener);


        llt_alipay = (LinearLayout) findView("llt_alipay");
        llt_alipay.setOnClickListener(onClickListener);
        llt_alipay_scan = (LinearLayout) findView("llt_alipay_scan");
        llt_alipay_scan.setOnClickListener(onClickListener);


        llt_fpay = (LinearLayout) findView("llt_fpay");
        llt_fpay.setOnClickListener(onClickListener);


        tv_coupon = (TextView) findView("tv_coupon");
        tv_coupon.setOnClickListener(onClickListener);
        rlt_coupon = (RelativeLayout) findView("rlt_coupon");
        rlt_coupon.setOnClickListener(onClickListener);
        iv_open = (ImageView) findView("iv_open");
        iv_open.setOnClickListener(onClickListener);

        llt_wxpay0 = (LinearLayout) findView("llt_wxpay0");
        llt_wxpay0.setOnClickListener(onClickListener);

        llt_alipay0 = (LinearLayout) findView("llt_alipay0");
        llt_alipay0.setOnClickListener(onClickListener);
        tv_true_money = (TextView) findView("tv_true_money");

        // Built here but shown only inside the coupon popup. It must exist before getCoupons
        // returns, because initCouponList fills it.
        couponListView = new CouponListView(act);

        // Before any coupon is applied, the true price equals the order amount.
        payAmount = mOrderInfo.getPayAmount();

        // Shows local values at once. updateFMoney and getCoupons then run asynchronously and
        // refresh the labels when they answer.
        initUI();

        updateFMoney();

        getCoupons();


        // Request code 8001 matches every startActivityForResult call in createOrder. Whatever
        // resultCode comes back, the order is queried on the server, because the app or page gives
        // no reliable status of its own.
        QmSDK.getInstance().setDialogForResult(new DialogForResult() {
            @Override
            public void onDialogForResult(int requestCode, int resultCode, Intent data) {

                if (requestCode == 8001) {//查单
                    orderCheck();
                }


            }
        });


        // A support value of 1 shows the llt_pay1 group of buttons; any other value shows
        // llt_pay2.
        if (QmSDK.getInstance().getSupport() == 1) {
            llt_pay1.setVisibility(View.VISIBLE);
            llt_pay2.setVisibility(View.GONE);
        } else {
            llt_pay1.setVisibility(View.GONE);
            llt_pay2.setVisibility(View.VISIBLE);
        }
    }

    private void ShowPopuWindow() {//显示PW

        // With no coupons there is nothing to list, so the header keeps its closed look and no
        // popup appears.
        if (couponList.size() <= 0) {//代金券数量不大于0
            return;
        }

        rlt_coupon.setBackgroundResource(AFResourceUtil.getDrawableId(act, "coupon_up"));
        iv_open.setImageResource(AFResourceUtil.getDrawableId(act, "close_pay"));
        tv_coupon.setTextColor(act.getResources().getColor(AFResourceUtil.getColorId(act, "text_white")));

        // Created lazily once. Its width is taken from rlt_coupon at the first show, when the
        // layout has been measured. A background drawable is set along with outside-touchable so
        // that a touch outside closes it.
        if (mPulldownPW == null) {
            mPulldownPW = new PopupWindow(couponListView, rlt_coupon.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mPulldownPW.setOutsideTouchable(true);
            mPulldownPW.setBackgroundDrawable(new BitmapDrawable());
        }

        mPulldownPW.showAsDropDown(rlt_coupon, 0, 0);
        // Set again on each show. It restores the header's closed icon, background and text colour
        // whenever the popup closes.
        mPulldownPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_open.setImageResource(AFResourceUtil.getDrawableId(act, "open_pay"));
                rlt_coupon.setBackgroundResource(AFResourceUtil.getDrawableId(act, "coupon_bg"));
                tv_coupon.setTextColor(act.getResources().getColor(AFResourceUtil.getColorId(act, "text_normal")));
            }
        });
    }

    PopupWindow mPulldownPW;

    List<Coupon> couponList = new ArrayList<>();
    /**
     * Comes from the getCoupons response. It is reset to 0 once a usable coupon is auto-selected,
     * so a click on tv_coupon then opens the list instead of claiming a coupon.
     */
    int show_type = 0;//1领取 2查看 3暂无可用

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The checks are independent ifs rather than else-ifs, but v is a single view, so at
            // most one branch runs. The "0" and "_scan" variants belong to the two layout groups
            // chosen in onView.
            if (v == llt_wxpay) {
                mOrderInfo.setType("wechat");
                createOrder();

            }
            if (v == llt_alipay) {
                mOrderInfo.setType("ali");
                createOrder();

            }
            // UseFmoney "0" disables balance payment. The check compares the wallet balance with
            // the order's full pay amount, e.g. balance "30.5" against amount "30" passes. A
            // non-numeric string in either field throws NumberFormatException from this listener.
            if (v == llt_fpay) {
                if (mOrderInfo.getUseFmoney().equals("0")) {
                    showToats("暂不可用");
                    return;
                }
                if (Double.parseDouble(mUserInfo.getFmoney()) < Double.parseDouble(mOrderInfo.getPayAmount())) {
                    showToats("账号余额不足");
                    return;
                }

                mOrderInfo.setType("fb");
                payByFMoney();
            }

            if (v == iv_back) {

                dismissDialog();

            }

            if (v == iv_open) {

                ShowPopuWindow();

            }

            if (v == tv_coupon) {

                // Only show_type 1 claims a coupon, and receiveCoupon then reloads the list.
                // Otherwise the popup opens, which does nothing while the list is empty.
                if (show_type == 1) {
                    receiveCoupon();
                } else {
                    ShowPopuWindow();
                }

            }

            if (v == llt_wxpay0) {
                mOrderInfo.setType("wechat");
                createOrder();

            }
            if (v == llt_alipay0) {
                mOrderInfo.setType("ali");
                createOrder();

            }

            // The scan variants show a payment code through createScanOrder instead of launching
            // an app or page.
            if (v == llt_wxpay_scan) {
                mOrderInfo.setType("wechat");
                createScanOrder();

            }
            if (v == llt_alipay_scan) {
                mOrderInfo.setType("ali");
                createScanOrder();

            }


        }
    };

    /**
     * Posts the order amount to api/getCoupons. Errors are ignored, so the coupon label keeps its
     * layout text.
     */
    private void getCoupons() {

        NewThread st = new NewThread();
        st.excute4Post(act, DataInterface.getOrderApi("api/getCoupons"), new ForResult() {

            @Override
            public void beginOnNetWork(String Msg) {

            }

            @Override
            public void onError(int code, String Msg) {

            }

            @Override
            public void onSuccess(String Msg, String jsonStr) {

                try {
                    JSONObject json = new JSONObject(jsonStr);
                    show_type = json.optInt("show_type");
                    JSONArray list_json = json.optJSONArray("list");
                    // Cleared before refilling, so the reload after receiveCoupon does not
                    // duplicate entries.
                    couponList.clear();
                    for (int i = 0; i < list_json.length(); i++) {
                        JSONObject info_json = list_json.optJSONObject(i);
                        Coupon coupon = new Coupon();
                        coupon.setCoupon_temp_id(info_json.optString("coupon_temp_id"));
                        coupon.setCoupon_id(info_json.optString("coupon_id"));
                        coupon.setUser_id(info_json.optString("user_id"));
                        coupon.setPrice(info_json.optString("price"));
                        coupon.setFull_price(info_json.optString("full_price"));
                        coupon.setIs_use(info_json.optString("is_use"));
                        couponList.add(coupon);
                    }

                    // Runs on the success path only, after couponList and show_type hold the new
                    // response.
                    initCouponList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, DataInterface.getCoupons(mOrderInfo.getPayAmount()));

    }

    /**
     * Sends the same parameters as getCoupons. On success it reloads the list, so the claimed
     * coupon can be auto-selected. Server errors are shown as a toast.
     */
    public void receiveCoupon() {

        NewThread st = new NewThread();
        st.excute4Post(act, DataInterface.getOrderApi("api/receiveCoupon"), new ForResult() {

            @Override
            public void beginOnNetWork(String Msg) {

            }

            @Override
            public void onError(int code, String Msg) {
                showToats(Msg);
            }

            @Override
            public void onSuccess(String Msg, String jsonStr) {

                try {
                    getCoupons();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, DataInterface.getCoupons(mOrderInfo.getPayAmount()));

    }

    /**
     * The coupon currently applied. null means none, and the discount is then taken as 0.
     */
    public Coupon coupon;

    //自动选中第一张可用的代金券
    public void initCouponList() {
        try {
            // These labels apply when nothing is selected. A usable coupon found below overwrites
            // the text.
            if (show_type == 1) {
                tv_coupon.setText("暂无可用，点击领取");
            }

            if (show_type == 2) {
                tv_coupon.setText("暂无可用，点击查看");
            }


            if (show_type == 3) {
                tv_coupon.setText("暂无可用");
            }

            if (couponList.size() > 0) {
                couponListView.setCouponData(couponList);
                couponListView.setPayAmount(payAmount);
                // Selects the first coupon whose is_use is "1", sets coupon and coupon_id from it,
                // and stops at that one.
                for (int i = 0; i < couponList.size(); i++) {
                    if (couponList.get(i).getIs_use().equals("1")) {
                        couponListView.setCheckitem(i);
                        coupon = couponList.get(i);
                        coupon_id = coupon.getCoupon_id();
                        tv_coupon.setText(coupon.getPrice() + "元(满" + coupon.getFull_price() + "可用)");
                        show_type = 0;
                        break;
                    }
                }

                couponListView.notifyData();

                // Rounds to cents. For example, order "9.99" minus coupon price "3" gives about
                // 6.99, Math.round(699.0) is 699, and 699 / 100.0 shows "6.99". A coupon of 15 on
                // an order of 10 gives a negative amount and shows "0".
                double amount = Double.parseDouble(mOrderInfo.getPayAmount()) - (coupon == null ? 0 : Double.parseDouble(coupon.getPrice()));

                if (amount <= 0) {
                    payAmount = "0";
                } else {
                    payAmount = Math.round(amount * 100) / 100.0 + "";
                }
                initUI();

                // Set again on each load. It applies the tapped coupon with the same rounding as
                // above, then closes mPulldownPW, which ShowPopuWindow has created since the list
                // is shown only inside it.
                couponListView.setOnItemClickListener(new CouponListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Coupon coupon) {
                        PayDialog.this.coupon = coupon;
                        coupon_id = coupon.getCoupon_id();
                        tv_coupon.setText(coupon.getPrice() + "元(满" + coupon.getFull_price() + "可用)");
                        couponListView.notifyData();
                        double amount = Double.parseDouble(mOrderInfo.getPayAmount()) - Double.parseDouble(PayDialog.this.coupon.getPrice());

                        if (amount <= 0) {
                            payAmount = "0";
                        } else {
                            payAmount = Math.round(amount * 100) / 100.0 + "";
                        }

                        initUI();

                        mPulldownPW.dismiss();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts to user/getMyBalance. Only returnCode 1 stores data.balance into user and updates the
     * label; other codes and network errors leave the old value shown.
     */
    public void updateFMoney() {
        NormalThread st = new NormalThread();
        st.excute4Post(act, DataInterface.getNewApi5("user/getMyBalance"), new NetBase() {

            @Override
            public void beginOnNetWork(String msg) {

            }

            @Override
            public void failedOnError(String msg, int returnCode, String reason) {

            }

            @Override
            public void succeedOnResult(String msg, String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    int returnCode = json.getInt(ConstantApi.RETURNCODE);
                    String data = json.getString(ConstantApi.DATA);
                    if (returnCode == 1) {
                        JSONObject json2 = new JSONObject(data);
                        String mFmoney = json2.getString("balance");
                        user.setFmoney(mFmoney);
                        tv_balance.setText("钱包余额:" + user.getFmoney());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, DataInterface.getMyBalance());

    }

    private void initUI() {//初始化
        try {
            // The order amount is parsed and re-printed, so "100" shows as "100.0". Any exception,
            // such as a non-numeric amount, is swallowed and leaves the remaining labels
            // unchanged.
            tv_order_money.setText(Double.parseDouble(mOrderInfo.getPayAmount()) + "");
            tv_true_money.setText(payAmount);
            tv_balance.setText("钱包余额:" + user.getFmoney());
        } catch (Exception e) {

        }
    }

    // 查单
    private void orderCheck() {
        // Runs after the payment activity returns (request 8001). It asks api/query whether the
        // order was paid and returns early when there is no user or order.
        if (user == null) {
            return;
        }
        if (mOrderInfo == null) {
            return;
        }

        NewThread st = new NewThread();
        st.excute4Post(act, DataInterface.getOrderApi("api/query"), new ForResult() {

            @Override
            public void beginOnNetWork(String Msg) {

            }


            @Override
            public void onError(int code, String Msg) {

                // An error answer from the query is reported as a failure with the order id that
                // createOrder stored.
                onPayFailureCallback(mOrderInfo.getOrderid());
            }

            @Override
            public void onSuccess(String Msg, String jsonStr) {

                try {
                    // A success answer is taken as paid: the dialog is closed, the success
                    // callback fires, and the four onPay calls report channel "wechat".
                    dismissDialog();
                    LogUtil.i(getTag(), "成功");
                    JSONObject json = new JSONObject(jsonStr);
                    String paymentdatas = json.optString("type");
                    onPayOKCallback();
                    TouTiaoUtils.onPay(mOrderInfo, "wechat");
                    KuaiShouUtils.onPay(mOrderInfo);
                    GDTUtils.onPay(mOrderInfo);
                    BaiduUtils.onPay(mOrderInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, DataInterface.queryOrder(mOrderInfo, mUserInfo));

    }


    /**
     * Posts the order with the selected coupon_id to api/order. Both outcomes call dismiss() and
     * dismissDialog(), so the sheet closes before payment continues outside it.
     */
    private void createOrder() {

        if (mOrderInfo == null) {
            return;
        }

        NewThread st = new NewThread();
        st.excute4Post(act, DataInterface.getOrderApi("api/order"), new ForResult() {
            @Override
            public void beginOnNetWork(String Msg) {

            }

            @Override
            public void onError(int code, String Msg) {

                dismiss();
                dismissDialog();
                showToats(Msg);

            }

            @Override
            public void onSuccess(String Msg, String jsonStr) {


                try {
                    dismissDialog();
                    dismiss();
                    LogUtil.i(getTag(), "创建订单成功");
                    JSONObject json = new JSONObject(jsonStr);

                    String type = json.optString("type");
                    String order_id = json.optString("order_id");
                    // Stored on the shared order, so orderCheck and the failure callbacks later
                    // use this server id.
                    mOrderInfo.setOrderid(order_id);

                    if (mOrderInfo.getType().equals("wechat")) {
                        String mweb_url = json.optString("mweb_url");

                        if (TextUtils.isEmpty(mweb_url)) {
                            String pay_url = json.optString("pay_url");
                            if (pay_url.startsWith("weixin://")) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(pay_url);
                                    intent.setData(content_url);
                                    act.startActivityForResult(intent, 8001);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToats("请检查是否已安装微信客户端");
                                }
                            }
                        } else {
                            // An H5 payment page is loaded in MyPayActivity with the server's
                            // reference and type. Request code 8001 routes its result to
                            // orderCheck.
                            String reference = json.optString("reference");
                            Intent intent = new Intent(act, MyPayActivity.class);
                            intent.putExtra("url", mweb_url);
                            intent.putExtra("reference", reference);
                            intent.putExtra("type", type);
                            act.startActivityForResult(intent, 8001);
                        }

                    }

                    if (mOrderInfo.getType().equals("ali")) {//支付宝支付
                        final String res = json.optString("result");
                        if (type.equals("ali_h5")) {
                            if (TextUtils.isEmpty(res)) {
                                String pay_url = json.optString("pay_url");
                                if (pay_url.startsWith("alipays://")) {
                                    LogUtil.d(Tag, "PAY1111111");
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(pay_url);
                                        intent.setData(content_url);
                                        act.startActivityForResult(intent, 8001);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showToats("请检查是否已安装支付宝客户端");
                                    }
                                } else {
                                    Intent intent = new Intent(act, MyPayActivity.class);
                                    intent.putExtra("url", pay_url);
                                    intent.putExtra("type", "nowpay_h5");
                                    act.startActivityForResult(intent, 8001);
                                }
                            } else {
                                LogUtil.d(Tag, "PAY11112211122222");
                                Intent intent = new Intent(act, MyPayActivity.class);
                                intent.putExtra("url", res);
                                intent.putExtra("type", type);
                                act.startActivityForResult(intent, 8001);
                            }
                        }

                        // For "ali_app", result is the order string passed to the Alipay SDK.
                        if (type.equals("ali_app")) {
                            // PayTask.pay blocks until the payment finishes, so it runs on a new
                            // thread. The result comes back through handler to the thread that
                            // built the dialog. An exception here is only printed, and no callback
                            // fires.
                            final Runnable alipayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        PayTask alipay = new PayTask(act);
                                        String str = alipay.pay(res, true);
                                        Message localmessage = handler.obtainMessage();
                                        localmessage.what = SDK_PAY_FLAG;
                                        Bundle localbundle = new Bundle();
                                        localbundle.putString("data", str);
                                        localmessage.setData(localbundle);
                                        handler.sendMessage(localmessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // 在子线程中调起支付
                            Thread payThread = new Thread(alipayRunnable);
                            payThread.start();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, DataInterface.createOrder(act, mOrderInfo, coupon_id));

    }

    //创建扫码订单
    private void createScanOrder() {

        // Posts to api/scanPay with the same parameters as createOrder. On success it shows
        // CodePayView with the raw response and the order's full pay amount, using mode 1 for
        // "wechat" and 2 for any other type.
        if (mOrderInfo == null) {
            return;
        }

        NewThread st = new NewThread();
        st.excute4Post(act, DataInterface.getOrderApi("api/scanPay"), new ForResult() {
            @Override
            public void beginOnNetWork(String Msg) {

            }

            @Override
            public void onError(int code, String Msg) {

                dismiss();
                dismissDialog();
                showToats(Msg);

            }

            @Override
            public void onSuccess(String Msg, String jsonStr) {

                try {
                    dismissDialog();
                    dismiss();
                    LogUtil.i(getTag(), "创建订单成功");
                    if (mOrderInfo.getType().equals("wechat")) {
                        new CodePayView(act, jsonStr, mOrderInfo.getPayAmount(), 1).show();
                    } else {
                        new CodePayView(act, jsonStr, mOrderInfo.getPayAmount(), 2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, DataInterface.createOrder(act, mOrderInfo, coupon_id));

    }

    /**
     * 小程序支付
     */
    public void payByApplet() {
        // Builds the same parameters as createOrder, signs nothing, and RSA-encrypts the query
        // string with the app key. The hex result is only written to the log, and every exception
        // is swallowed.
        try {
            Map<String, String> map = DataInterface.createOrder(act, mOrderInfo, coupon_id);

            List<String> keys = new ArrayList<>(map.keySet());
            // key排序(默认按照字典排序)
            Collections.sort(keys);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = map.get(key);
                buffer.append(key + "=" + URLEncoder.encode(value, "utf-8") + "&");
            }
            //删除最后的&符
            buffer.deleteCharAt(buffer.length() - 1);
            LogUtil.i(Tag, "加密前0：" + map.toString(), true);
            byte[] str = buffer.toString().getBytes("UTF-8");
            int length = 117;
            StringBuilder builder = new StringBuilder();
            // Encrypts in blocks of at most 117 bytes. For example, a 250-byte string becomes
            // blocks of 117, 117 and 16 bytes, and their hex forms are concatenated in order.
            for (int i = 0; i < str.length; i += length) {
                int n = length;
                if ((i + n) > str.length) {
                    n = str.length - i;
                }
                byte[] bytes = new byte[n];
                System.arraycopy(str, i, bytes, 0, bytes.length);

                byte[] encryptStr = Rsa.pubencode(bytes, QmSDK.getCPInfo().getAppKey());
                builder.append(Rsa.encodeHex(encryptStr));
            }
            LogUtil.i(Tag, "加密后：" + builder.toString());

        } catch (Exception e) {
        }
    }

    /**
     * 余额支付
     */
    public void payByFMoney() {


        // Asks for confirmation first. Only "确认" sends the request; "取消" and a back press just
        // close the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage("本次支付是否从您的钱包余额中扣除")
                .setCancelable(true)
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();

                                if (mOrderInfo == null) {
                                    return;
                                }

                                NewThread st = new NewThread();
                                // Posts to api/order with type "fb", set by the click handler, and
                                // the selected coupon_id. Success reports channel "fmoney". An
                                // error fires the failure callback and shows the server message,
                                // while the sheet stays open.
                                st.excute4Post(act, DataInterface.getOrderApi("api/order"), new ForResult() {
                                    @Override
                                    public void beginOnNetWork(String Msg) {

                                    }

                                    @Override
                                    public void onError(int code, String Msg) {

                                        onPayFailureCallback(mOrderInfo.getOrderid());
                                        showToats(Msg);

                                    }

                                    @Override
                                    public void onSuccess(String Msg, String jsonStr) {


                                        try {
                                            dismissDialog();
                                            LogUtil.i(getTag(), "支付成功");
                                            JSONObject json = new JSONObject(jsonStr);
                                            onPayOKCallback();
                                            TouTiaoUtils.onPay(mOrderInfo, "fmoney");
                                            KuaiShouUtils.onPay(mOrderInfo);
                                            GDTUtils.onPay(mOrderInfo);
                                            BaiduUtils.onPay(mOrderInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                }, DataInterface.createOrder(act, mOrderInfo, coupon_id));
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();


    }


    /**
     * Passes the order's ext value to the callback and then calls dismissDialog, so every success
     * path closes the same way.
     */
    private void onPayOKCallback() {
        if (payCallback != null) {
            payCallback.onPaySuccess(mOrderInfo.getExt());
        }
        dismissDialog();

    }


    /**
     * Forwards a cancel to the callback without closing anything.
     */
    public void onPayCancelCallback() {
        if (payCallback != null) {
            payCallback.onPayCancel();
        }
    }

    /**
     * Unlike success, a failure leaves the dialog open, so the user can pick another way to pay.
     */
    private void onPayFailureCallback(String orderId) {
        if (payCallback != null) {
            payCallback.onPayFailure(orderId);
        }
    }


}
