/*
 * Lets a logged-in user change their password. onView binds the back button, the confirm button
 * and three inputs. A confirm click trims the inputs and runs attemptToModifyPwd, and only a
 * passing check calls modifyPwd. modifyPwd posts the change and, on success, saves the new
 * credentials locally and returns to the user center.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.engine.UserDao;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;

/**
 * 修改密码
 */
public class ChangePwdDialog extends MyBaseDialog {

    EditText et_oldpwd, et_new1, et_new2;
    ImageView iv_back;
    RelativeLayout rlt_ok;
    /**
     * Read once when the dialog is built; modifyPwd's success path takes the account from this
     * snapshot rather than fetching the user again.
     */
    UserInfo user = QmSDK.getUserInfo();
    private static ChangePwdDialog instance;

    public ChangePwdDialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("fragment_changepwd");
    }

    @Override
    protected void onView(View v, Bundle savedInstanceState) {
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);
        rlt_ok = (RelativeLayout) findView("rlt_ok");
        rlt_ok.setOnClickListener(onClickListener);
        et_oldpwd = (EditText) findView("et_oldpwd");
        et_new1 = (EditText) findView("et_new1");
        et_new2 = (EditText) findView("et_new2");
    }

    View.OnClickListener onClickListener = new View.OnClickListener()  {
        @Override
        public void onClick(View v) {
            if (v == iv_back) {
                toUserCenter();
            }
            if (v == rlt_ok) {
                String etOldpwd = et_oldpwd.getText().toString().trim();
                String etNew1 = et_new1.getText().toString().trim();
                String etNew2 = et_new2.getText().toString().trim();
                // Inputs are trimmed first, so " abc123 " counts as the six-character "abc123" in
                // both the checks and the request.
                if (attemptToModifyPwd(etOldpwd, etNew1, etNew2)) {
                    modifyPwd(etNew1, etOldpwd);
                }
            }
        }
    };

    private void modifyPwd(final String newpwd, final String oldPwd) {
        new NewThread().excute4Post(act, DataInterface.getNewApi5("user/changePwd"), new ForResult() {

            @Override
            public void onSuccess(String msg, String data) {
                // The button is re-enabled here and in onError because beginOnNetWork disabled it,
                // which blocks repeat submits while the request is in flight.
                rlt_ok.setClickable(true);
                // Saves the cached account paired with newpwd through UserDao, so the local record
                // matches the password the server just accepted.
                UserDao.getInstance(act).insertUser(new UserInfo(user.account, newpwd));
                toUserCenter();
                showToats(msg);
            }

            @Override
            public void onError(int code, String msg) {
                showToats(msg);
                rlt_ok.setClickable(true);
            }

            @Override
            public void beginOnNetWork(String url) {
                rlt_ok.setClickable(false);
            }
        }, DataInterface.getChangePwd(newpwd, oldPwd));
    }


    /**
     * 修改密码，校验
     */
    private boolean attemptToModifyPwd(String oldpwd, String new1, String new2) {
        // Checks run in order and stop at the first failure with a toast: an empty field, then
        // either new entry under 6 characters (e.g. "abc12" has 5), then entries that differ, then
        // new equal to old. Since the third check already forces new1 to equal new2, the last
        // check amounts to new1 equalling oldpwd.
        if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(new1) || TextUtils.isEmpty(new2)) {
            showToats("输入不能为空");
            return false;
        } else if (new1.length() < 6 || new2.length() < 6) {
            showToats("密码不能少于6位");
            return false;
        } else if (!new1.equals(new2)) {
            showToats("两次新密码不一致，请重新输入");
            return false;
        } else if (new1.equals(oldpwd) && new2.equals(oldpwd)) {
            showToats("新密码不能与原密码一致，请重新输入");
            return false;
        }

        return true;
    }


}
