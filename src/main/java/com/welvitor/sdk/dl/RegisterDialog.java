/*
 * Phone-number registration dialog: the user asks for an SMS code, then enters an account name,
 * phone, code and password and submits them. The code button checks the phone number, creates a
 * new 60-second countdown and posts the code request. The countdown starts only when the server
 * reports success. Submitting checks the agreement box and the rules in attemptToRegister, then
 * register posts the data. On success, login runs with the returned account and stores the user,
 * and checkIdCard either finishes the login or opens the ID-binding dialog. While either request
 * runs, rlt_login is disabled, and each callback enables it again.
 */
package com.welvitor.sdk.dl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.SDKConfig;
import com.welvitor.sdk.engine.UserDao;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.inter.LoginCallback;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AppUtil;
import com.welvitor.sdk.utils.BaiduUtils;
import com.welvitor.sdk.utils.GDTUtils;
import com.welvitor.sdk.utils.KuaiShouUtils;
import com.welvitor.sdk.utils.LogUtil;
import com.welvitor.sdk.utils.TouTiaoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码注册
 */
public class RegisterDialog extends MyBaseDialog {
    /**
     * Replaced on every valid code request and started only in that request's success callback, so
     * a failed request leaves it idle.
     */
    private ReTimeCount reTimer;
    CheckBox cb_xieyi;
    RelativeLayout rlt_login;
    EditText et_phone, et_code, et_setpwd, et_username;
    TextView tv_getcode, tv_xieyi;
    ImageView iv_back;
    /**
     * Starts true, so submitting is allowed until the checkbox is unchecked. The listener set in
     * onView keeps it in step with the box.
     */
    private boolean isAgreeXieyi = true; //是否同意协议
    /**
     * Read once when this dialog object is built, so a later change to the SDK's callback is not
     * seen here. A null value only skips the failure notices in login.
     */
    LoginCallback loginCallback = QmSDK.getInstance().getLoginCallback();

    public RegisterDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("dl_registerbyphone");
    }


    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        // All clickable views share the one onClickListener, which tells them apart by reference.
        tv_getcode = (TextView) findView("tv_getcode");
        tv_getcode.setOnClickListener(onClickListener);

        et_phone = (EditText) findView("et_phone");
        et_code = (EditText) findView("et_code");
        et_setpwd = (EditText) findView("et_setpwd");

        rlt_login = (RelativeLayout) findView("rlt_login");
        rlt_login.setOnClickListener(onClickListener);
        tv_xieyi = (TextView) findView("tv_xieyi");
        tv_xieyi.setOnClickListener(onClickListener);
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);
        cb_xieyi = (CheckBox) findView("cb_xieyi");
        et_username = (EditText) findView("et_username");
        cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isAgreeXieyi = isChecked;
            }
        });

    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The back and agreement branches close this dialog before they open the next one.
            if (view == iv_back) {
                RegisterDialog.this.dismiss();
                dismissDialog();
                new LoginDialog(act).show();
            }
            if (view == tv_getcode) {
                // The phone is used as typed, without trim. The submit branch also leaves it
                // untrimmed, while it trims the other fields.
                String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToats("请输入您的手机号码");
                    return;
                }
                if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                // 60000 ms in total with a tick every 1000 ms. onTick shows whole seconds left,
                // for example 59990 ms left shows "59s".
                reTimer = new ReTimeCount(60000, 1000);
                getRegistCode(phone);
            }
            if (view == rlt_login) {
                // Checked before any field is read, so an unchecked box blocks submission before
                // any validation toast appears.
                if (!isAgreeXieyi) {
                    Toast.makeText(act, "请先勾选同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                String phone = et_phone.getText().toString();
                String code = et_code.getText().toString().trim();
                String pwd = et_setpwd.getText().toString().trim();
                String username = et_username.getText().toString().trim();
                // register runs only when all four field rules pass. Each failed rule shows its
                // own toast and returns false.
                if (attemptToRegister(username, phone, code, pwd))
                    register(username, phone, code, pwd);
            }
            if (view == tv_xieyi) {
                RegisterDialog.this.dismiss();
                dismissDialog();
                new AgreementDialog(act).show();
            }
        }
    };

    /**
     * The password is final because the success callback reuses it for the automatic login. The
     * code is passed only to the request builder.
     */
    private void register(final String username,final String phone,String code,final String pwd) {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the password field's window token before the request is
        // posted.
        imm.hideSoftInputFromWindow(et_setpwd.getWindowToken(), 0);

        new NewThread().excute4Post(act, DataInterface.getNewApi5("user/register"), new ForResult() {

            @Override
            public void onSuccess(String msg, String json) {
                rlt_login.setClickable(true);
                try {
                    // If the response has no "account" key, getString throws. The catch block then
                    // logs in with the typed username and skips the registration reports.
                    JSONObject jsonObject = new JSONObject(json);
                    String account = jsonObject.getString("account");
                    // Logs in with the account name the server returned. The report calls below
                    // run only after that name was parsed.
                    login(account, pwd, act);
                    //注册成功
                    TouTiaoUtils.onRegister("phone");
                    KuaiShouUtils.onRegister();
                    GDTUtils.onRegister("phone");
                    BaiduUtils.onRegister(account);
                } catch (JSONException e) {
                    e.printStackTrace();
                    login(username, pwd, act);
                }

            }

            @Override
            public void onError(int retCode, String msg) {
                // Enables submit again so the user can fix the input and retry after the error
                // toast.
                rlt_login.setClickable(true);
                showToats(msg);
            }

            @Override
            public void beginOnNetWork(String url) {
                // Disables submit while the registration request runs, so repeated taps cannot
                // send duplicates.
                rlt_login.setClickable(false);
            }
        }, DataInterface.getRegister(username,phone,code,pwd,act));
    }

    /**
     * Posts the login, stores the returned user, saves the account and password locally, then
     * calls checkIdCard. The context argument only builds the request parameters; the UI and
     * storage use act.
     */
    @SuppressLint("WrongConstant")
    public void login(String account, String password, final Context context) {
        new NewThread().excute4Post(act, DataInterface.getNewApi5("login"), new ForResult() {

            @Override
            public void onSuccess(String msg, String json) {
                rlt_login.setClickable(true);
                UserInfo info = UserInfo.newUserInfoWithJson(json);
                if (info != null) {
                    QmSDK.setUserInfo(info);
                    // The local save needs both uid and password to be non-empty. If either is
                    // empty the save is skipped, but the login still goes on.
                    if (!TextUtils.isEmpty(info.getUid())
                            && !TextUtils.isEmpty(info.getPassword())) {
                        UserDao.getInstance(act).insertUser(
                                new UserInfo(info.getAccount(), info
                                        .getPassword()));
                    }
                    checkIdCard();//验证实名
                } else if (loginCallback != null) {
                    loginCallback.onLoginFailure();
                }
            }

            @Override
            public void onError(int retCode, String msg) {
                rlt_login.setClickable(true);
                LogUtil.i(getTag(), "登录失败");
                showToats(msg);
                if (loginCallback != null)
                    loginCallback.onLoginFailure();
            }

            @Override
            public void beginOnNetWork(String url) {
                rlt_login.setClickable(false);
            }
        }, DataInterface.getLogin(account,password,context));
    }

    /**
     * 验证实名
     */
    public void checkIdCard(){
        // Reads the user again from QmSDK, so it depends on login having just stored it. A user
        // with both ID name and ID number gets login success at once.
        if (!TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardName())
                && !TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardNum())){
            QmSDK.getInstance().onLoginSuccess(act);
            dismiss();
            closeAllDialog();
        }else{
            // With no ID on file, the config flag decides. "1" closes the dialogs and opens ID
            // binding; any other value completes the login.
            if (SDKConfig.getIs_verified().equals("1")) {
                closeAllDialog();
                dismiss();
                new BindIDcarDialog(act).show();
            } else {
                QmSDK.getInstance().onLoginSuccess(act);
                dismiss();
                closeAllDialog();
            }
        }
    }

    /**
     * 检验注册数据
     */
    private boolean attemptToRegister(String username,String phone, String code, String pwd) {
        // The username is trimmed before it is counted, so "abcde" (5 characters) fails and
        // "abcdef" passes.
        if (username.length() < 6) {
            showToats("账号不能少于6位");
            return false;
        }
        // The phone is checked again here because it may have changed since the code was
        // requested. This toast text differs from the one in the code branch.
        if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
            showToats("请输入正确的账号");
            return false;
        }
        // The code is trimmed, so a code made only of spaces counts as empty.
        if (code.equals("")) {
            showToats("请输入验证码");
            return false;
        }
        // The password is also trimmed, so " 12345 " counts as 5 characters and is rejected.
        if (pwd.length() < 6) {
            showToats("密码不能少于6位");
            return false;
        }
        return true;
    }


    private void getRegistCode(String phone) {
        // The button is disabled before posting. Success enables it and starts reTimer, and the
        // timer's first tick disables it again for the countdown.
        tv_getcode.setClickable(false);
        new NewThread().excute4Post(act, DataInterface.getNewApi5("sms/sendRegisterAuthCode"),
                new ForResult() {

                    @Override
                    public void onSuccess(String msg, String json) {
                        tv_getcode.setClickable(true);
                        // reTimer was assigned in onClick just before this request was posted, so
                        // it is set here.
                        reTimer.start();
                        showToats(msg);
                    }

                    @Override
                    public void onError(int retCode, String msg) {
                        // On error the timer is never started, so the button simply becomes
                        // clickable again.
                        showToats(msg);
                        tv_getcode.setClickable(true);
                    }

                    @Override
                    public void beginOnNetWork(String url) {
                        tv_getcode.setClickable(false);
                    }
                }, DataInterface.getCode(phone));
    }

    /**
     * 倒计时方法
     */
    private class ReTimeCount extends CountDownTimer {
        /**
         * Counts down on the code button: each tick shows the seconds left and keeps the button
         * disabled, and the finish resets the label.
         */
        public ReTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs after the full 60 seconds and restores the label and the click.
            tv_getcode.setText("获取验证码");
            tv_getcode.setClickable(true);
            reTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disables the button again on every tick, which undoes the enable from the success
            // callback.
            tv_getcode.setClickable(false);
            // Integer division drops the fraction, so 45800 ms shows "45s".
            tv_getcode.setText("重新发送" + "(" + millisUntilFinished / 1000 + "s)");
        }

    }
}
