/*
 * Lets a user bind a phone number by SMS code from the user centre. It reuses the layout of the
 * login-flow binding dialog but has no follow-up identity step. One listener routes taps: back
 * calls toUserCenter, the code button validates the number and calls getBindCode, and the submit
 * area validates number and code before calling boundPhone. getBindCode starts the 60-second
 * BindTimeCount only when the response's return code equals ConstantApi.SUCCESS, and onStop
 * cancels the timer. A successful bind stores the phone in the SDK's UserInfo and closes this
 * dialog.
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
import com.welvitor.sdk.net.ConstantApi;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NetBase;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.net.NormalThread;
import com.welvitor.sdk.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneFromCenterDialog extends MyBaseDialog {
    /**
     * 返回键
     */
    ImageView iv_back;
    /**
     * 完成按钮
     */
    RelativeLayout rlt_bind_ok;
    /**
     * 获取验证码按钮
     */
    TextView tv_bind_getcode;
    /**
     * 绑定手机号
     */
    EditText et_bind_phone;
    /**
     * 验证码
     */
    EditText et_bind_code;
    /**
     * 倒计时工具类实例
     */
    private BindTimeCount bindTimer;

    public BindPhoneFromCenterDialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with the login-flow binding dialog, so the view names looked up in
        // onView must exist in it.
        return findXmlId("fragment_bind_phone");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);
        rlt_bind_ok = (RelativeLayout) findView("rlt_bind_ok");
        rlt_bind_ok.setOnClickListener(onClickListener);
        tv_bind_getcode = (TextView) findView("tv_bind_getcode");
        tv_bind_getcode.setOnClickListener(onClickListener);
        et_bind_phone = (EditText) findView("et_bind_phone");
        // Unlike the login-flow version, the back icon is always left visible here, so binding is
        // never forced.
        et_bind_code = (EditText) findView("et_bind_code");
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_back) {
                toUserCenter();
            }

            if (v == tv_bind_getcode) {
                String phone = et_bind_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToats("请输入您的手机号码");
                    return;
                }
                if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                //验证码倒计时
                bindTimer = new BindTimeCount(60000, 1000);
                // The timer created just above is started only from getBindCode's success branch,
                // so a rejected send leaves the button label unchanged.
                getBindCode(phone);
            }

            if (v == rlt_bind_ok) {

                String phone = et_bind_phone.getText().toString();
                // Only the code is trimmed, so a code made only of spaces counts as empty while
                // the phone is checked as typed.
                String code = et_bind_code.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToats("请输入您的手机号码");
                    return;
                }
                if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToats("请输入您的验证码");
                    return;
                }

                // The phone field stays editable after the code was sent, so the number is
                // validated again before binding.
                boundPhone(phone, code);
            }
        }
    };

    /**
     * 进行手机号绑定
     *
     * @param phone 手机号
     * @param code  验证码
     */
    private void boundPhone(final String phone, String code) {
        String url = DataInterface.getNewApi5("user/bindMobile");
        new NewThread().excute4Post(act, url, new ForResult() {
            @Override
            public void beginOnNetWork(String url) {
            }

            @Override
            public void onSuccess(String msg, String data) {
                // Any success response counts here; the data payload is not checked before the
                // phone is stored.
                tv_bind_getcode.setClickable(true);
                QmSDK.getUserInfo().setPhoneNum(phone);
                // Both dismiss calls run, then the server message is shown; the user centre is not
                // reopened on this path.
                dismiss();
                dismissDialog();
                showToats(msg);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                showToats(errMsg);
            }
        }, DataInterface.bindMobile(phone, code));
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
            bindTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_bind_getcode.setClickable(false);
            // Integer division shows whole seconds, e.g. 30500 ms left reads as 30s.
            tv_bind_getcode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }

    /**
     * 获取绑定手机号码需要的带验证码的短信类接口
     *
     * @param phone 手机号
     */
    private void getBindCode(final String phone) {
        String url = DataInterface.getNewApi5("sms/sendBindMobileCode");
        // NetBase hands back the raw body, so the return code and message are parsed here.
        new NormalThread().excute4Post(act, url, new NetBase() {
            @Override
            public void beginOnNetWork(String url) {
                tv_bind_getcode.setClickable(false);
            }

            @Override
            public void succeedOnResult(String url, String json) {
                tv_bind_getcode.setClickable(true);
                try {
                    JSONObject obj = new JSONObject(json);
                    // A missing key throws into the catch, which only logs the stack trace; the
                    // button is already re-enabled above.
                    int resultCode = obj.getInt(ConstantApi.RETURNCODE);
                    String msg = obj.getString(ConstantApi.MSG);
                    if (resultCode == ConstantApi.SUCCESS) {
                        showToats(msg);
                        bindTimer.start();
                        //发送成功，并验证验证码
                    } else {
                        //发送失败，返回失败信息。
                        showToats(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failedOnError(String url, int errCode, String errMsg) {
                // A failed request only re-enables the button and shows nothing.
                tv_bind_getcode.setClickable(true);
            }
        }, DataInterface.getCodeForBound(act, phone));
    }
}
