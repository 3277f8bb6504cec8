/*
 * Performs real-name verification before payment: it collects a name, an ID-card number and an SMS
 * code, and posts them to the server. The code is sent to the phone number already stored on the
 * shared UserInfo, and the countdown starts only after the server accepts the send request. On a
 * successful bind, the returned identity fields are copied into UserInfo, the host's init callback
 * receives the raw JSON, and a fresh PayDialog for the same order replaces this dialog. When
 * configuration makes real-name mandatory, the back button is hidden so the only way forward is
 * binding.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.SDKConfig;
import com.welvitor.sdk.entity.OrderInfo;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AppUtil;
import com.welvitor.sdk.utils.IDcardUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBindIDCardDialog extends MyBaseDialog {
    /**
     * A new timer is created for each code request but started only in the request's onSuccess. It
     * is null until the first request is made.
     */
    private ReTimeCount reTimer;
    ImageView iv_back;
    TextView tv_getcode;
    RelativeLayout rlt_idcard_ok;
    /**
     * Taken from QmSDK when the dialog is constructed; a successful bind writes its identity
     * fields back into this same object.
     */
    UserInfo user;
    EditText et_name, et_idcard, et_code;
    OrderInfo mOrder;



    public PayBindIDCardDialog(Activity context, OrderInfo mOrder) {
        super(context);
        user = QmSDK.getUserInfo();
        this.mOrder = mOrder;
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("dl_bindid");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        rlt_idcard_ok = (RelativeLayout) findView("rlt_idcard_ok");
        rlt_idcard_ok.setOnClickListener(onClickListener);
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);
        et_name = (EditText) findView("et_idcard_name");
        et_idcard = (EditText) findView("et_idcard_num");
        // A value of "1" makes verification mandatory. INVISIBLE keeps the button's layout space
        // while preventing a return to payment.
        if (SDKConfig.getIs_realname().equals("1")) {
            iv_back.setVisibility(View.INVISIBLE);
        } else {
            iv_back.setVisibility(View.VISIBLE);
        }
        et_code = (EditText) findView("et_code");
        tv_getcode = (TextView) findView("tv_getcode");
        tv_getcode.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rlt_idcard_ok) {
                String name = et_name.getText().toString().trim();
                String idCardNum = et_idcard.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCardNum)) {
                    showToats("身份证或者姓名不能为空");
                    return;
                }
                if (!IDcardUtil.isValidatedAllIdcard(idCardNum)) {
                    showToats("身份证号码不合法，请重新输入");
                    return;
                }
                bindIDcard();
            }
            if (v == iv_back) {
                // The dialog leaves the shared list first, then a new PayDialog is built for the
                // same order instead of an earlier one being reshown.
                dismissDialog();
                PayDialog mPayDialog = new PayDialog(act, mOrder);
                mPayDialog.show();
            }
            if (v == tv_getcode) {
                // The code goes to the phone number on the user's profile, not to a typed one.
                // et_code is only read when the bind request is made.
                String phoneNum = user.getPhoneNum();
                if (!AppUtil.checkPhoneNumberOrEmail(phoneNum)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                // 60 000 ms total with 1 000 ms ticks. A failed send never starts the timer, so
                // the button label stays unchanged.
                reTimer = new ReTimeCount(60000, 1000);
                getBindIdCode(phoneNum);
            }
        }
    };


    private void getBindIdCode(String phoneNum) {
        NewThread newThread = new NewThread();
        newThread.excute4Post(act, DataInterface.getNewApi5("sms/sendCertAuthCode"), new ForResult() {
            @Override
            public void onSuccess(String msg, String data) {
                // Once the countdown is running, each tick disables the button again and shows the
                // seconds remaining.
                reTimer.start();
                tv_getcode.setClickable(true);
                showToats(msg);
            }

            @Override
            public void onError(int err_code, String errMsg) {
                tv_getcode.setClickable(true);
                showToats(errMsg);

            }

            @Override
            public void beginOnNetWork(String url) {
                // The button is disabled while the request is in flight so a second tap cannot
                // send again; both result callbacks re-enable it.
                tv_getcode.setClickable(false);

            }
        }, DataInterface.getAuthCode(phoneNum));

    }


    public void bindIDcard() {
        NewThread newThread = new NewThread();
        newThread.excute4Post(act, DataInterface.getNewApi5("cert/authCertAuth"), new ForResult() {
            @Override
            public void onSuccess(String msg, String data) {
                try {
                    // Missing keys become empty strings or 0 through optString and optInt. A parse
                    // failure is only printed, and the dialog stays open.
                    JSONObject json = new JSONObject(data);

                    user.setIdcardNum(json.optString("num"));
                    user.setIdcardName(json.optString("name"));
                    user.setBirthday(json.optString("birthday"));
                    user.setAge(json.optInt("age"));

                    QmSDK.getInstance().getSdkInitCallback().onRealName(json.toString());

                    showToats(msg);
                    // Showing the next dialog first matters if it joins the shared list: [this]
                    // becomes [this, next], so dismissDialog sees a size of 2, dismisses this
                    // dialog and leaves [next].
                    PayDialog mPayDialog = new PayDialog(act, mOrder);
                    mPayDialog.show();
                    dismissDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int err_code, String errMsg) {
                showToats(errMsg);

            }

            @Override
            public void beginOnNetWork(String url) {


            }
        }, DataInterface.getBindID(et_name.getText().toString().trim(), et_idcard.getText().toString().trim(), et_code.getText().toString()));
    }

    /*计时器*/
    private class ReTimeCount extends CountDownTimer {

        public ReTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Runs once 60 s have passed; it restores the label and lets the user request another
            // code.
            tv_getcode.setText("获取验证码");
            tv_getcode.setClickable(true);
            reTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_getcode.setClickable(false);
            // Integer division truncates, so 59 400 ms remaining shows as 59s.
            tv_getcode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
