/*
 * Shows the account login form and sends the login request. When the view is built, it wires the
 * buttons, fills in the last saved account and, if the SDK was started with a bee intent, logs in
 * at once with its phone and game_token. Both paths post to the same endpoint through login(). Its
 * callback turns the login button off while the request runs. On success it stores and saves the
 * user, then hands routing to RegisterSuccessDialog; on failure it shows the error and tells the
 * login callback. Any other link closes this dialog and opens the register, quick-register or
 * forgot-password dialog.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.engine.UserDao;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;

import java.util.Map;

/**
 * 账号登录
 */
public class LoginDialog extends MyBaseDialog {
    /**
     * These views are found in onView. login()'s callbacks use rlt_login, so a login can only be
     * sent after onView has run.
     */
    EditText et_account, et_pwd;
    RelativeLayout rlt_login;
    TextView tv_register, tv_quick_register, tv_forget;

    public LoginDialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("dl_login");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        et_account = (EditText) findView("et_account");
        et_pwd = (EditText) findView("et_pwd");
        rlt_login = (RelativeLayout) findView("rlt_login");
        rlt_login.setOnClickListener(onClickListener);
        tv_register = (TextView) findView("tv_register");
        tv_register.setOnClickListener(onClickListener);
        tv_quick_register = (TextView) findView("tv_quick_register");
        tv_quick_register.setOnClickListener(onClickListener);
        tv_forget = (TextView) findView("tv_forget");
        tv_forget.setOnClickListener(onClickListener);

        //上次登录的账号
        UserInfo last = UserDao.getInstance(act).findOneUser();
        if (last != null) {
            // When no saved user is found, both fields stay empty.
            et_account.setText(last.uid);
            et_pwd.setText(last.password);
        }

        //从蜜蜂启动时带有手机号和game_token，直接登录
        Intent beeIntent = QmSDK.getInstance().beeIntent;
        if (beeIntent != null) {
            String phone = beeIntent.getStringExtra("phone");
            // The phone value is passed as both of the first two arguments.
            login(DataInterface.getLoginBee(phone, phone, beeIntent.getStringExtra("game_token"), act));
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == rlt_login) {
                // Both fields are trimmed, so " player01 " is sent as "player01" and a field
                // holding only spaces counts as empty.
                String account = et_account.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToats("请输入账号");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToats("请输入密码");
                    return;
                }
                login(DataInterface.getLogin(account, pwd, act));
                return;
            }
            // Any click other than login closes this dialog first. The checks below are separate
            // ifs, and a view matches at most one of them.
            dismiss();
            dismissDialog();
            if (view == tv_register) {
                new RegisterDialog(act).show();
            }
            if (view == tv_quick_register) {
                new RegisterSuccessDialog(act).show();
            }
            if (view == tv_forget) {
                new ForgetPWDDialog(act).show();
            }
        }
    };

    private void login(Map<String, String> params) {
        // Typed logins and bee logins use the same endpoint; only the params map differs.
        new NewThread().excute4Post(act, DataInterface.getNewApi5("login"), new ForResult() {
            @Override
            public void onSuccess(String msg, String json) {
                // Clicking is turned back on first for both outcomes, so the form can be used
                // again even when the reply is rejected below.
                rlt_login.setClickable(true);
                UserInfo info = UserInfo.newUserInfoWithJson(json);
                // If the reply can't be turned into a UserInfo, this stops with a toast. The
                // dialog stays open and the login callback is not called.
                if (info == null) {
                    showToats("用户数据异常");
                    return;
                }
                QmSDK.setUserInfo(info);
                // Keeps only account and password in the local store; this is the record
                // findOneUser returns when the dialog next opens.
                UserDao.getInstance(act).insertUser(new UserInfo(info.getAccount(), info.getPassword()));
                dismiss();
                // The phone / real-name routing lives in RegisterSuccessDialog.checkIDcard. Its
                // views are built only when shown, so an unshown instance just runs that routing.
                new RegisterSuccessDialog(act).checkIDcard(info);
            }

            @Override
            public void onError(int retCode, String msg) {
                rlt_login.setClickable(true);
                showToats(msg);
                // The login callback is optional, so failure is reported to it only when one is
                // set.
                if (QmSDK.getInstance().getLoginCallback() != null)
                    QmSDK.getInstance().getLoginCallback().onLoginFailure();
            }

            @Override
            public void beginOnNetWork(String url) {
                // Called as the request starts. Turning off clicks keeps taps on the button from
                // sending a second request while the first is running.
                rlt_login.setClickable(false);
            }
        }, params);
    }
}
