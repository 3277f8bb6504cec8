/*
 * Second step of changing the bound phone, taking the old phone and the code already verified for
 * it. The get-code click validates the typed number, creates a 60-second BindTimeCount and calls
 * getBindCode, which starts the timer only when the send succeeds. The code box writes phoneCode
 * through its completion listener, and the confirm click reads it. Confirm posts the old phone,
 * new phone, old code and new code to the switch endpoint. On success the cached user takes the
 * new number and the user center is shown.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AppUtil;
import com.welvitor.sdk.view.ActivationCodeBox;

/**
 * 绑定新手机号
 *
 */
public class CheckNewPhoneDialog extends MyBaseDialog {
    EditText et_bind_phone;
    ImageView iv_back;
    String view="view";
    RelativeLayout rlt_bind_ok;
    TextView tv_bind_getcode;
    ActivationCodeBox activationCode;
    private BindTimeCount bindTimer;
    /**
     * Carried over unchanged from the previous step; switchBind sends them alongside the new
     * number and its code.
     */
    String oldphone="",oldcode="";
    public CheckNewPhoneDialog(Activity act,String oldphone,String oldcode) {
        super(act);
        this.oldphone = oldphone;
        this.oldcode = oldcode;
    }
    @Override
    protected int getLayoutId() {
        return findXmlId("fragment_checknewphone");
    }

    @Override
    protected void onView(View v, Bundle savedInstanceState) {
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);
        rlt_bind_ok = (RelativeLayout) findView("rlt_bind_ok");
        rlt_bind_ok.setOnClickListener(onClickListener);
        et_bind_phone = (EditText) findView("et_bind_phone");
        tv_bind_getcode = (TextView) findView("tv_bind_getcode");
        tv_bind_getcode.setOnClickListener(onClickListener);
        activationCode = (ActivationCodeBox)findView("activationCode");
        activationCode.setInputCompleteListener(new ActivationCodeBox.InputCompleteListener() {
            @Override
            public void inputComplete(String s) {
                // Only a completed entry reaches phoneCode. Until the box is filled it keeps its
                // initial empty value, so confirm toasts for a missing code.
                phoneCode = s;
                Log.d("qm","inputComplete");
            }
        });
    }
      View.OnClickListener onClickListener = new View.OnClickListener()  {
        @Override
        public void onClick(View v) {
            if (v == iv_back) {
                toUserCenter();
            }
            if(v==tv_bind_getcode){
                String phone = et_bind_phone.getText().toString();
                if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
                    showToats("请输入正确的手机号");
                } else {
                    // A new timer is made on each accepted click, but it only starts in
                    // getBindCode's onSuccess, so a failed send leaves the button ready with no
                    // countdown.
                    bindTimer = new BindTimeCount(60 * 1000, 1000);
                    getBindCode(phone);
                }
            }
            if(v==rlt_bind_ok){
                String mPhoneNumber = et_bind_phone.getText().toString();
                String code = phoneCode;
                // The number is checked before the code, so an invalid number toasts first even
                // when a code has been entered.
                if (!AppUtil.checkPhoneNumberOrEmail(mPhoneNumber)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToats("请输入验证码");
                } else {
                    switchBind(oldphone,oldcode,mPhoneNumber,code);
                }

            }
        }
    };
    String phoneCode="";
    private void getBindCode(String mNumber) {
        new NewThread().excute4Post(act, DataInterface.getNewApi5("sms/sendSwitchBindCode"), new ForResult() {

            @Override
            public void onSuccess(String msg, String data) {
                tv_bind_getcode.setClickable(true);
                showToats(msg);
                bindTimer.start();
            }

            @Override
            public void onError(int code, String msg) {
                showToats(msg);
                tv_bind_getcode.setClickable(true);
            }

            @Override
            public void beginOnNetWork(String url) {
                tv_bind_getcode.setClickable(false);
            }
        }, DataInterface.getSendSwitchBindCode(mNumber, ""));
    }

    private void switchBind(String oldPhone,String oldCode,String mPhoneNumber,String code) {
        new NewThread().excute4Post(act, DataInterface.getNewApi5("user/switchBindMobile"), new ForResult() {

            @Override
            public void onSuccess(String msg, String data) {

                rlt_bind_ok.setClickable(true);
                showToats(msg);
                // Updates the in-memory user so later reads of QmSDK.getUserInfo() return the new
                // number.
                QmSDK.getUserInfo().setPhoneNum(mPhoneNumber);
                toUserCenter();
            }

            @Override
            public void onError(int code, String msg) {
                showToats(msg);
                rlt_bind_ok.setClickable(true);
            }

            @Override
            public void beginOnNetWork(String url) {
                rlt_bind_ok.setClickable(false);
            }
        }, DataInterface.getSwitchBindMobile(oldPhone,mPhoneNumber,oldCode,code));
    }

    private class BindTimeCount extends CountDownTimer {
        public BindTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After 60000 ms the label returns to the request text and the button becomes
            // clickable again.
            tv_bind_getcode.setText("获取验证码");
            tv_bind_getcode.setClickable(true);
            bindTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_bind_getcode.setClickable(false);
            // Integer division floors the remaining time, e.g. 59400 ms shows 59s. Each tick also
            // sets the button unclickable again after onSuccess made it clickable.
            tv_bind_getcode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
