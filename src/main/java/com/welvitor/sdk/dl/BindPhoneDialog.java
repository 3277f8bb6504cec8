/*
 * Binds a phone number to the logged-in account through an SMS code, then decides which step of
 * the login flow comes next. One click listener validates the number before either requesting a
 * code through getBindCode or submitting number and code through boundPhone. getBindCode starts
 * the 60-second BindTimeCount only when the response's return code equals ConstantApi.SUCCESS.
 * After a bind whose data payload is non-empty, the phone is stored in the SDK's UserInfo and
 * checkIDcard routes on: to BindIDcarDialog when identity is missing and verification is required,
 * otherwise to a login-success report. The back button applies the same identity check without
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
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.ConstantApi;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NetBase;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.net.NormalThread;
import com.welvitor.sdk.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindPhoneDialog extends MyBaseDialog {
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

    public BindPhoneDialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayoutId() {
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
        et_bind_code = (EditText) findView("et_bind_code");
        // A value of "1" hides the back icon with GONE, so it takes no space and the user must
        // bind before continuing; any other value leaves it as laid out.
        if (SDKConfig.getIs_login_phone().equals("1")) {
            //1为强制绑定手机，不允许关闭界面
            iv_back.setVisibility(View.GONE);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving without binding still runs the identity check: a missing ID name or number
            // together with a verification setting of "1" opens BindIDcarDialog, and every other
            // case reports login success and closes all dialogs.
            if (v == iv_back) {
                if (TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardName())
                        || TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardNum())) {
                    if (SDKConfig.getIs_verified().equals("1")) {
                        //1为当前游戏需要实名绑定
                        dismissDialog();
                        dismiss();
                        closeAllDialog();
                        new BindIDcarDialog(act).show();
                    } else {
                        QmSDK.getInstance().onLoginSuccess(act);
                        dismissDialog();
                        dismiss();
                        closeAllDialog();
                    }
                } else {
                    QmSDK.getInstance().onLoginSuccess(act);
                    dismissDialog();
                    dismiss();
                    closeAllDialog();
                }
            }
            if (v == tv_bind_getcode) {
                // The phone is not trimmed, so surrounding spaces reach checkPhoneNumberOrEmail
                // exactly as typed.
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
                // The timer built just above is started only when the server reports success, so a
                // rejected send leaves the button label as it was.
                getBindCode(phone);

            }

            if (v == rlt_bind_ok) {

                String phone = et_bind_phone.getText().toString();
                // Only the code is trimmed, so a code made only of spaces counts as empty.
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

                // The phone field stays editable after a code was sent, so the number is validated
                // again here before binding.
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
                tv_bind_getcode.setClickable(true);
                // The phone is stored and the flow moves on only when the response data is
                // non-empty; otherwise the server message is shown and this dialog stays open.
                if (!TextUtils.isEmpty(data)) {
                    QmSDK.getUserInfo().setPhoneNum(phone);
                    checkIDcard(QmSDK.getUserInfo());
                }
                showToats(msg);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                showToats(errMsg);
            }
        }, DataInterface.bindMobile(phone, code));
    }

    /**
     * Chooses the next step from userinfo. With no phone and verification required, it replaces
     * itself with a fresh BindPhoneDialog. Otherwise, a missing ID name or number with a
     * verification setting of "1" opens BindIDcarDialog, and every remaining case reports login
     * success and closes all dialogs. boundPhone sets the phone just before calling this, so the
     * first branch fires only if that stored value is empty.
     */
    public void checkIDcard(UserInfo userinfo) {

        // Both conditions are needed, so an empty phone alone does not reopen the binding dialog
        // when verification is off.
        if (TextUtils.isEmpty(userinfo.getPhoneNum()) && SDKConfig.getIs_verified().equals("1")) {

            dismissDialog();
            dismiss();
            new BindPhoneDialog(act).show();

        } else {
            if (TextUtils.isEmpty(userinfo.getIdcardName())
                    || TextUtils.isEmpty(userinfo.getIdcardNum())) {
                if (SDKConfig.getIs_verified().equals("1")) {
                    dismissDialog();
                    dismiss();
                    closeAllDialog();
                    new BindIDcarDialog(act).show();
                } else {
                    QmSDK.getInstance().onLoginSuccess(act);
                    dismissDialog();
                    dismiss();
                    closeAllDialog();
                }
            } else {
                QmSDK.getInstance().onLoginSuccess(act);
                dismissDialog();
                dismiss();
                closeAllDialog();
            }
        }
        return;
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
            // Integer division shows whole seconds, e.g. 59999 ms left reads as 59s.
            tv_bind_getcode.setClickable(false);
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
        // Uses the raw NetBase callback instead of ForResult, so the return code and message are
        // read from the body here.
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
                    // getInt and getString throw when their key is missing, which lands in the
                    // catch without a toast; the button was already re-enabled above.
                    int resultCode = obj.getInt(ConstantApi.RETURNCODE);
                    String msg = obj.getString(ConstantApi.MSG);
                    if (resultCode == ConstantApi.SUCCESS) {
                        showToats(msg);
                        // Depends on bindTimer having been assigned in the click handler right
                        // before this request.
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
                // A network failure only re-enables the button and shows no message.
                tv_bind_getcode.setClickable(true);
            }
        }, DataInterface.getCodeForBound(act, phone));
    }
}
