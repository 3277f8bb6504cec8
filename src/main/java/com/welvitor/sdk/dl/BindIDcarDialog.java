/*
 * Collects a real name, an ID card number and an SMS code, checks the first two locally, and posts
 * all three to the cert/authCertAuth endpoint. onView binds the widgets to one shared click
 * listener. A tap on the submit area goes to bindIDcard, a tap on back reports login success, and
 * a tap on the code button goes to getBindIdCode, which starts the 60-second ReTimeCount only once
 * the server accepts the send. On success, the server's identity fields are copied into the
 * UserInfo held in user, the init callback receives the response JSON, and login success is
 * reported before all dialogs are closed.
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
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AppUtil;
import com.welvitor.sdk.utils.IDcardUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名信息对话框。
 */
public class BindIDcarDialog extends MyBaseDialog {
    /**
     * 完成实名认证按钮。
     */
    RelativeLayout rlt_idcard_ok;
    /**
     * 返回按钮。
     */
    ImageView iv_back;
    /**
     * 真实姓名输入框。
     */
    EditText et_name;
    /**
     * 身份证输入框。
     */
    EditText et_idcard;
    /**
     * 验证码输入框。
     */
    EditText et_code;
    /**
     * 获取验证码按钮。
     */
    TextView tv_getcode;
    /**
     * 倒计时对象。
     */
    private ReTimeCount reTimer;
    /**
     * Read once when the dialog is built; the SMS phone number comes from this object, and a
     * successful verification writes the returned identity fields back into it.
     */
    UserInfo user = QmSDK.getUserInfo();

    public BindIDcarDialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by resource name rather than by a generated R constant.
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
        // equals is called on the getter's result, so that result must not be null; any value
        // other than "1" leaves the back icon usable.
        if (SDKConfig.getIs_login_realname().equals("1")) {
            //1为强制绑定信息，不允许关闭界面
            iv_back.setVisibility(View.INVISIBLE);
        } else {
            iv_back.setVisibility(View.VISIBLE);
        }
        et_code = (EditText) findView("et_code");
        tv_getcode = (TextView) findView("tv_getcode");
        tv_getcode.setOnClickListener(onClickListener);
    }

    /**
     * Each branch compares the tapped view by identity against the fields set in onView, so taps
     * only match after onView has run.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rlt_idcard_ok) {
                String idcardName = et_name.getText().toString().trim();
                String idcard = et_idcard.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // stops here with a toast.
                if (TextUtils.isEmpty(idcardName) || TextUtils.isEmpty(idcard)) {
                    showToats("身份证或者姓名不能为空");
                    return;
                } else {
                    //身份证验证
                    if (!IDcardUtil.isValidatedAllIdcard(idcard)) {
                        showToats("身份证号码不合法，请重新输入");
                        return;
                    }
                    // Reached only when both fields are non-empty and the ID number passes the
                    // local check; the code field is not checked here and is sent as typed.
                    bindIDcard();
                }
            }

            // Closing without verifying still reports login success to the SDK before this and
            // every other dialog is torn down.
            if (v == iv_back) {
                QmSDK.getInstance().onLoginSuccess(act);
                dismissDialog();
                closeAllDialog();
            }

            if (v == tv_getcode) {
                //验证码倒计时
                String phoneNum = user.getPhoneNum();
                // The number comes from the stored user, not from this form, so a user without a
                // valid stored phone or email cannot request a code.
                if (!AppUtil.checkPhoneNumberOrEmail(phoneNum)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                // A new timer of 60000 ms, ticking every 1000 ms, is built on each tap but started
                // only in getBindIdCode's success callback, so a failed send leaves the button
                // label unchanged.
                reTimer = new ReTimeCount(60000, 1000);
                getBindIdCode(phoneNum);
            }

        }
    };

    /**
     * 进行用户实名绑定
     */
    public void bindIDcard() {
        String name = et_name.getText().toString().trim();
        String idcard = et_idcard.getText().toString().trim();
        // Unlike the name and ID number, the code is not trimmed.
        String code = et_code.getText().toString();
        String url = DataInterface.getNewApi5("cert/authCertAuth");
        new NewThread().excute4Post(act, url, new ForResult() {
            @Override
            public void beginOnNetWork(String url) {
            }

            @Override
            public void onSuccess(String msg, String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    // optString and optInt return defaults instead of throwing when a key is
                    // missing, so a partial response still updates user; only unparsable JSON
                    // reaches the catch, and then the dialogs stay open.
                    user.setIdcardNum(data.optString("num"));
                    user.setIdcardName(data.optString("name"));
                    user.setBirthday(data.optString("birthday"));
                    user.setAge(data.optInt("age"));
                    // The game is told about the verification first, then login success is
                    // reported, then all dialogs are closed.
                    QmSDK.getInstance().getSdkInitCallback().onRealName(data.toString());
                    QmSDK.getInstance().onLoginSuccess(act);
                    closeAllDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Server or network errors only show a toast, and the dialog stays open for
                // another try.
                showToats(errMsg);
            }
        }, DataInterface.getBindID(name, idcard, code));
    }

    /**
     * 获取手机验证码。
     *
     * @param phone 手机号。
     */
    private void getBindIdCode(String phone) {
        String url = DataInterface.getNewApi5("sms/sendCertAuthCode");
        new NewThread().excute4Post(act, url, new ForResult() {
            @Override
            public void beginOnNetWork(String url) {
                // The button is disabled while the request runs so repeated taps cannot send
                // several codes; both outcomes re-enable it.
                tv_getcode.setClickable(false);
            }

            @Override
            public void onSuccess(String msg, String data) {
                // reTimer was assigned in the click handler just before this request, so it is set
                // by the time this runs.
                reTimer.start();
                tv_getcode.setClickable(true);
                showToats(msg);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                tv_getcode.setClickable(true);
                showToats(errMsg);
            }
        }, DataInterface.getAuthCode(phone));
    }

    /**
     * 倒计时类
     */
    private class ReTimeCount extends CountDownTimer {

        public ReTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_getcode.setText("获取验证码");
            tv_getcode.setClickable(true);
            // Cancelling after finishing only keeps the timer stopped; the button was already
            // re-enabled above.
            reTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Each tick keeps the button disabled and shows whole seconds left, e.g. 42500 ms
            // remaining reads as 42s through integer division.
            tv_getcode.setClickable(false);
            tv_getcode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
