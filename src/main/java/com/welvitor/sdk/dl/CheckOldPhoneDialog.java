/*
 * First step of changing the bound phone. It shows the current number from QmSDK.getUserInfo()
 * masked, sends a code to that number on request, and on confirm checks the entered code with the
 * server. A passing check dismisses this dialog and opens CheckNewPhoneDialog with the phone and
 * code, which the next step sends with the switch request. The get-code click builds a 60-second
 * BindTimeCount that getBindCode starts only after a successful send, and onStop cancels it.
 * phoneCode is filled by the code box listener and read on confirm.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
 * 验证原手机号
 *
 */
public class CheckOldPhoneDialog extends MyBaseDialog {
    ImageView iv_back;
    TextView tv_bind_getcode,tv_phone;
    String view="view";
    RelativeLayout rlt_bind_ok;
    ActivationCodeBox activationCode;
    private BindTimeCount bindTimer;
    public CheckOldPhoneDialog(Activity act) {
        super(act);
    }
    @Override
    protected int getLayoutId() {
        return findXmlId("fragment_checkoldphone");
    }

    @Override
    protected void onView(View v, Bundle savedInstanceState) {
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);
        rlt_bind_ok = (RelativeLayout) findView("rlt_bind_ok");
        rlt_bind_ok.setOnClickListener(onClickListener);
        tv_bind_getcode = (TextView) findView("tv_bind_getcode");
        tv_bind_getcode.setOnClickListener(onClickListener);
        tv_phone = (TextView) findView("tv_phone");
        // The number comes from the cached user rather than from input, so the user cannot change
        // which number receives the code.
        String phone = QmSDK.getUserInfo().phoneNum;
        if(!TextUtils.isEmpty(phone)){
            try {
                // 隐藏第4到第7位
                String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
                tv_phone.setText("验证码发送至："+maskedPhone);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        activationCode = (ActivationCodeBox)findView("activationCode");
        activationCode.setInputCompleteListener(new ActivationCodeBox.InputCompleteListener() {
            @Override
            public void inputComplete(String s) {
                // phoneCode stays null until the box reports a complete entry; TextUtils.isEmpty
                // in the confirm handler treats null and empty alike.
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
                String phone = QmSDK.getUserInfo().getPhoneNum();
                if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
                    // If the cached number fails the format check, no code can be sent, so the
                    // toast asks the user to log in again.
                    showToats("请重新登录获取手机号");
                } else {
                    bindTimer = new BindTimeCount(60 * 1000, 1000);
                    getBindCode(phone);
                }
            }
            if(v==rlt_bind_ok){
                String phone = QmSDK.getUserInfo().getPhoneNum();
                String code = phoneCode;
                if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToats("请输入验证码");
                } else {
                    checkCode(phone, code);
                }

            }
        }
    };
    String phoneCode;

    private void checkCode(final String phone,final String code) {
        new NewThread().excute4Post(act, DataInterface.getNewApi5("sms/validateSmsCode"), new ForResult() {

            @Override
            public void onSuccess(String msg, String data) {

                rlt_bind_ok.setClickable(true);
                dismissDialog();
                // The checked phone and code are passed on because the next dialog's switchBind
                // sends them together with the new number's code.
                new CheckNewPhoneDialog(act,phone,code).show();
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
        }, DataInterface.validateSmsCode(phone,code));
    }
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
        }, DataInterface.getSendSwitchBindCode("", mNumber));
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The countdown ends with the dialog, so it no longer touches the dismissed views.
        if (bindTimer != null) bindTimer.cancel();
    }

    private class BindTimeCount extends CountDownTimer {
        public BindTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_bind_getcode.setText("获取验证码");
            tv_bind_getcode.setClickable(true);
            // Once the 60 s run out the button is usable again, and a new click creates a fresh
            // timer.
            bindTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_bind_getcode.setClickable(false);
            // Remaining milliseconds are floored to whole seconds, e.g. 1999 ms shows 1s. Each
            // tick keeps the button unclickable.
            tv_bind_getcode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
