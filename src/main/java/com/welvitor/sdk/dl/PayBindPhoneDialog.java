/*
 * Binds a phone number before payment in two steps: the user requests an SMS code for a typed
 * number, then submits the number and code. After a successful bind, or when the back button is
 * pressed, the same routing applies. If both ID-card name and number are already on the shared
 * UserInfo, a PayDialog opens. Otherwise, the realname-and-phone setting of "1" sends the user to
 * PayBindIDCardDialog, and any other value goes to PayDialog. Each route closes this dialog and
 * empties the shared dialog list before showing the next one. Sending the code uses NormalThread
 * and parses the raw response here, while binding uses NewThread's parsed callbacks.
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
import com.welvitor.sdk.net.ConstantApi;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NetBase;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.net.NormalThread;
import com.welvitor.sdk.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBindPhoneDialog extends MyBaseDialog {
    /**
     * Created for each code request and started only when the server reports a successful send.
     */
    private BindTimeCount bindTimer;

    ImageView iv_back;
    TextView tv_bind_getcode;
    OrderInfo mOrder;
    RelativeLayout rlt_bind_ok;
    EditText et_bind_phone, et_bind_code;

    public PayBindPhoneDialog(Activity context, OrderInfo mOrder) {
        super(context);
        this.mOrder = mOrder;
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
        // When phone binding is mandatory (value "1"), GONE removes the back button and its space,
        // so the user cannot leave without binding.
        if (SDKConfig.getIs_phone().equals("1")) {
            iv_back.setVisibility(View.GONE);
        }

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == iv_back) {
                // An ID card counts as bound only when both the name and the number are non-empty.
                if (!TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardName()) && !TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardNum())) {//已经绑定身份证
                    // Together, dismissDialog, dismiss and closeAllDialog close this dialog and
                    // leave the shared list empty whatever its previous size, so the next dialog
                    // starts with an empty list.
                    dismissDialog();
                    PayBindPhoneDialog.this.dismiss();
                    closeAllDialog();
                    PayDialog mPayDialog = new PayDialog(act, mOrder);
                    mPayDialog.show();
                } else {
                    // With no ID card on record, "1" routes the user through ID-card binding next.
                    // Any other value goes straight to payment.
                    if (SDKConfig.getIs_realname_and_phone().equals("1")){
                        dismissDialog();
                        PayBindPhoneDialog.this.dismiss();
                        closeAllDialog();
                        PayBindIDCardDialog mPayBindIDCardDialog = new PayBindIDCardDialog(act, mOrder);
                        mPayBindIDCardDialog.show();
                    }else{
                        dismissDialog();
                        PayBindPhoneDialog.this.dismiss();
                        closeAllDialog();
                        PayDialog mPayDialog = new PayDialog(act, mOrder);
                        mPayDialog.show();
                    }

                }

            }

            if (v == tv_bind_getcode) {//获取验证码
                String phoneNum = et_bind_phone.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToats("请输入您的手机号码");
                    return;
                } else if (!AppUtil.checkPhoneNumberOrEmail(phoneNum)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                // 60 s with 1 s ticks. The timer is started only in getBindCode's success branch.
                bindTimer = new BindTimeCount(60000, 1000);
                getBindCode(phoneNum);

            }

            if (v == rlt_bind_ok) {//绑定手机号
                String phoneNum = et_bind_phone.getText().toString();
                // The checks run in order: empty phone, phone format, empty code. The first one
                // that fails shows its message and stops the submission.
                String phoneCode = et_bind_code.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToats("请输入您的手机号码");
                    return;
                }
                if (!AppUtil.checkPhoneNumberOrEmail(phoneNum)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(phoneCode)) {
                    showToats("请输入您的验证码");
                    return;
                }
                boundPhone(phoneNum, phoneCode);
            }

        }
    };

    /**
     * 绑定手机号
     */
    private void boundPhone(String phoneNum, String phoneCode) {
        NewThread newThread = new NewThread();
        newThread.excute4Post(act, DataInterface.getNewApi5("user/bindMobile"), new ForResult() {
            @Override
            public void onSuccess(String msg, String data) {
                // The code button is re-enabled whether or not the bind produced data.
                tv_bind_getcode.setClickable(true);
                // Only a non-empty data payload counts as a completed binding. Otherwise only the
                // message is shown and this dialog stays open.
                if (!TextUtils.isEmpty(data)) {
                    // The number is stored on the shared UserInfo so that later dialogs and the
                    // ID-card check see it.
                    QmSDK.getUserInfo().setPhoneNum(phoneNum);
                    if (!TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardName()) && !TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardNum())) {//已经绑定身份证
                        dismissDialog();
                        PayBindPhoneDialog.this.dismiss();
                        closeAllDialog();
                        PayDialog mPayDialog = new PayDialog(act, mOrder);
                        mPayDialog.show();
                    } else {
                        if (SDKConfig.getIs_realname_and_phone().equals("1")){
                            dismissDialog();
                            PayBindPhoneDialog.this.dismiss();
                            closeAllDialog();
                            PayBindIDCardDialog mPayBindIDCardDialog = new PayBindIDCardDialog(act, mOrder);
                            mPayBindIDCardDialog.show();
                        }else{
                            dismissDialog();
                            PayBindPhoneDialog.this.dismiss();
                            closeAllDialog();
                            PayDialog mPayDialog = new PayDialog(act, mOrder);
                            mPayDialog.show();
                        }

                    }

                }
                // The toast runs after the routing; it is attached to the activity, not to this
                // dialog.
                showToats(msg);

            }

            @Override
            public void onError(int err_code, String errMsg) {
                showToats(errMsg);

            }

            @Override
            public void beginOnNetWork(String url) {


            }
        }, DataInterface.bindMobile(phoneNum, phoneCode));
    }


    /**
     * 获取绑定验证码
     */
    private void getBindCode(String phoneNum) {
        NormalThread normalThread = new NormalThread();
        // Unlike boundPhone, this request reads the return code and message fields from the raw
        // response itself.
        normalThread.excute4Post(act, DataInterface.getNewApi5("sms/sendBindMobileCode"), new NetBase() {
            @Override
            public void succeedOnResult(String url, String response) {
                tv_bind_getcode.setClickable(true);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt(ConstantApi.RETURNCODE);
                    String msg = json.getString(ConstantApi.MSG);
                    // Only the success code starts the countdown. Any other code just shows the
                    // server's message.
                    if (code == ConstantApi.SUCCESS) {//1 表示发送成功
                        showToats(msg);
                        bindTimer.start();
                    } else {
                        showToats(msg);
                    }

                } catch (JSONException e) {
                    // On a parse failure the button has already been re-enabled, and no message is
                    // shown.
                    e.printStackTrace();
                }

            }

            @Override
            public void failedOnError(String url, int err_code, String errMsg) {
                // A network failure re-enables the button without showing a message.
                tv_bind_getcode.setClickable(true);

            }

            @Override
            public void beginOnNetWork(String url) {
                // Disabled while the request is in flight so a second tap cannot send again.
                tv_bind_getcode.setClickable(false);

            }
        }, DataInterface.getCodeForBound(act, phoneNum));
    }

    /*计时器*/
    private class BindTimeCount extends CountDownTimer {

        public BindTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Runs once 60 s have passed; it restores the label and lets the user request another
            // code.
            tv_bind_getcode.setText("获取验证码");
            tv_bind_getcode.setClickable(true);
            bindTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_bind_getcode.setClickable(false);
            // Integer division truncates, so 30 900 ms remaining shows as 30s.
            tv_bind_getcode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }

}
