/*
 * Quick-registration dialog: once its view is built, it asks the server to create an account. It
 * then fills the account and password fields with the generated values and sends the registration
 * reports. The login button checks those fields and posts a login. On success the user is stored,
 * saved locally when uid and password are present, and checkIDcard picks the next screen from the
 * phone, the ID fields and the verification flag. The button is disabled only while the account is
 * being created; the login request leaves it unchanged.
 */
package com.welvitor.sdk.dl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.SDKConfig;
import com.welvitor.sdk.engine.UserDao;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AFResourceUtil;
import com.welvitor.sdk.utils.BaiduUtils;
import com.welvitor.sdk.utils.GDTUtils;
import com.welvitor.sdk.utils.KuaiShouUtils;
import com.welvitor.sdk.utils.TouTiaoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessDialog extends MyBaseDialog{
    EditText et_phone;
    EditText et_setpwd;
    private String TAG = "LoginDialog";
    RelativeLayout rlt_login;
    private static RegisterSuccessDialog instance;

    public RegisterSuccessDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    protected void onView(View v, Bundle savedInstanceState) {
        rlt_login = (RelativeLayout) findView("rlt_login");

        et_phone = (EditText) findView("et_phone");//编辑框显示账号
        et_setpwd = (EditText) findView("et_setpwd");//编辑框显示密码
        rlt_login.setOnClickListener(onClickListener);
        // Called from onView, so a new account request goes out each time this dialog's view is
        // created.
        quickRegister();
    }

    @Override
    protected int getLayoutId() {
        return AFResourceUtil.getLayoutId(act,"fragment_register_success");
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == rlt_login){
                // Uses whatever the field holds now, so the user may have edited the generated
                // account.
                String phone = et_phone.getText().toString();//账号
                String pwd = et_setpwd.getText().toString().trim();//密码
                // userId and userName are passed as empty strings; login does not read them.
                if (attemptToLogin(phone, pwd))
                    login(phone, pwd,"","");
            }
        }
    };

    /**
     * 快速注册创号
     */
    private void quickRegister() {
        new NewThread().excute4Post(act, DataInterface.getNewApi5("user/createUser"), new ForResult() {
            @Override
            public void onSuccess(String msg, String json) {
                rlt_login.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString returns "" for a missing key, so the fields can end up empty
                    // without an error while the reports still run. A JSONException arises only if
                    // the body is not a JSON object.
                    String userName = jsonObject.optString("account");
                    String pw =  jsonObject.optString("password");
                    //快速注册成功
                    TouTiaoUtils.onRegister("quickRegister");
                    KuaiShouUtils.onRegister();
                    GDTUtils.onRegister("quickRegister");
                    BaiduUtils.onRegister(userName);
                    et_phone.setText(userName);
                    et_setpwd.setText(pw);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int retCode, String msg) {
                // On error the fields stay empty, so a tap on login fails the empty-account check.
                rlt_login.setClickable(true);
                showToats(msg);
            }

            @Override
            public void beginOnNetWork(String url) {
                rlt_login.setClickable(false);
            }
        }, DataInterface.getQuickRegister(act));
    }

    /**
     * 登陆检查
     */
    private boolean attemptToLogin(String account, String psw) {
        // The account is not trimmed, so input made only of spaces passes this check.
        if (TextUtils.isEmpty(account)) {
            showToats("请输入账号");
            return false;
        }
        if (psw.length() < 6) {
            showToats("密码不能少于6位");
            return false;
        }

        return true;
    }

    /**
     * 获取用户账号数据
     */
    @SuppressLint("WrongConstant")
    public void login(String account, String password, String userId, String userName) {
        // Unlike the creation request, this login does not disable the button, because
        // beginOnNetWork is empty.
        new NewThread().excute4Post(act, DataInterface.getNewApi5("login"), new ForResult() {
            @Override
            public void onSuccess(String msg, String json) {
                UserInfo info = UserInfo.newUserInfoWithJson(json);
                if (info != null) {
                    QmSDK.setUserInfo(info);
                    if (!TextUtils.isEmpty(info.getUid()) && !TextUtils.isEmpty(info.getPassword())) {
                        UserDao.getInstance(act).insertUser(
                                new UserInfo(info.getAccount(), info.getPassword()));
                    }
                    checkIDcard(info);
                } else {
                    // A response that does not parse into a user only shows this toast; no
                    // callback is notified.
                    showToats("用户数据异常");
                }
            }
            @Override
            public void onError(int retCode, String msg) {
                showToats(msg);
            }
            @Override
            public void beginOnNetWork(String url) {
            }
        }, DataInterface.getLogin(account, password, act));

    }


    /**
     * 检查手机绑定与实名状态
     *
     */
    public void checkIDcard(UserInfo user) {
        // The order of checks matters. With flag "1", a missing phone leads to phone binding even
        // if the ID is filled. Next, a complete ID means success, then flag "1" means ID binding,
        // otherwise success. Example: empty phone, flag "0", no ID reaches the last branch.
        if (TextUtils.isEmpty(user.getPhoneNum()) && SDKConfig.getIs_verified().equals("1")) {
            dismissDialog();
            dismiss();
            new BindPhoneDialog(act).show();
        } else if (!TextUtils.isEmpty(user.getIdcardName()) && !TextUtils.isEmpty(user.getIdcardNum())) {
            dismiss();
            dismissDialog();
            closeAllDialog();
            QmSDK.getInstance().onLoginSuccess(act);
        } else if(SDKConfig.getIs_verified().equals("1")){
            dismiss();
            dismissDialog();
            closeAllDialog();
            new BindIDcarDialog(act).show();
        }else {
            dismiss();
            dismissDialog();
            closeAllDialog();
            QmSDK.getInstance().onLoginSuccess(act);
        }
    }
}
