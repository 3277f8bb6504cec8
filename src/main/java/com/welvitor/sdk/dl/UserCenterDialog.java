/*
 * Account-center dialog: onView loads the stored user and CP info and sends every menu row to one
 * click listener. It fills the labels from the user and posts a balance request that later
 * rewrites the amount shown. A click either logs out, or closes this dialog and opens the screen
 * for ID verification, top-up, support, phone binding or password change. The listener and the
 * balance callback use user directly, so they rely on a user being stored when the view is built.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.sdk.FloatBallMgr;
import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.entity.CPInfo;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.ConstantApi;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.NetBase;
import com.welvitor.sdk.net.NormalThread;
import com.welvitor.sdk.utils.LogUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人账号中心
 *
 */
public class UserCenterDialog extends MyBaseDialog{
    /**
     * Seven menu rows, each mapped to one branch of clickListener.
     */
    LinearLayout llt_bind,llt_qm_sevice,llt_name,llt_charge,llt_out, llt_pwd,llt_normal_sevice;
    TextView tv_bind, tvUid, tv_name, tv_fmoney;
    private UserInfo user;// 用户实体
    /**
     * Read when the object is built and read again in onView.
     */
    private CPInfo cpInfo = QmSDK.getCPInfo();// cp信息


    public UserCenterDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("qm_fragment_user_center");
    }

    @Override
    protected void onView(View v, Bundle savedInstanceState) {
        user = QmSDK.getUserInfo();
        cpInfo = QmSDK.getCPInfo();

        tv_bind = (TextView) findView("tv_bind");
        tvUid = (TextView) findView("tvUid");
        tv_name = (TextView) findView("tv_name");
        tv_fmoney = (TextView) findView("tv_fmoney");
        llt_bind = (LinearLayout) findView("llt_bind");
        llt_bind.setOnClickListener(clickListener);
        llt_qm_sevice = (LinearLayout) findView("llt_qm_sevice");
        llt_qm_sevice.setOnClickListener(clickListener);
        llt_name = (LinearLayout) findView("llt_name");
        llt_name.setOnClickListener(clickListener);
        llt_charge = (LinearLayout) findView("llt_charge");
        llt_charge.setOnClickListener(clickListener);
        llt_out = (LinearLayout) findView("llt_out");
        llt_out.setOnClickListener(clickListener);
        llt_pwd = (LinearLayout) findView("llt_pwd");
        llt_pwd.setOnClickListener(clickListener);
        llt_normal_sevice = (LinearLayout) findView("llt_normal_sevice");
        llt_normal_sevice.setOnClickListener(clickListener);

        // setUiInfo first shows the cached balance; updateFMoney replaces it once the server
        // answers.
        setUiInfo();
        updateFMoney();

        // The override below also calls dismissDialog when passed true, so this call triggers that
        // during view setup.
        setCanceledOnTouchOutside(true);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout notifies the init callback, reports the logout, removes the float ball and
            // then closes all dialogs, in that order.
            if (v == llt_out) {// 注销
                QmSDK.getInstance().getSdkInitCallback().onLogout();
                QmSDK.getInstance().uploadLogout(act);
                FloatBallMgr.getInstance().removeFloatball(act);
                MyBaseDialog.closeAllDialog();
            }
            if (v == llt_name) {// 实名认证
                // Only the ID number decides: if it is empty, the binding dialog opens, otherwise
                // the auth-info dialog.
                if (TextUtils.isEmpty(user.getIdcardNum())){
                    dismissDialog();
                    new BindIDFromCenterDialog(act).show();
                } else {
                    dismissDialog();
                    new AuthInfoDialog(act).show();
                }
            }

            if (v == llt_charge) {// Money充值
                //判断内部号没有充值
                if (user.getInsider().equals("1")) {
                    return;
                }
                // Opens the top-up dialog before calling dismissDialog, the reverse of the order
                // in the other branches.
                new MoneyChargeDialog(act).show();
                dismissDialog();
            }
            if (v == llt_normal_sevice) {// 客服中心
                dismissDialog();
                ServerDialog.getInstance(act).show();
            }
            if (v == llt_qm_sevice) {// SDK客服
                dismissDialog();
                QmSDK.getInstance().showServerView(act);
            }
            if (v == llt_bind) {// 账号换绑
                dismissDialog();
                // With no phone, binding opens directly. With a phone, the old number is checked
                // first.
                if (TextUtils.isEmpty(user.getPhoneNum())) {
                    new BindPhoneFromCenterDialog(act).show();
                } else {
                    new CheckOldPhoneDialog(act).show();
                }

            }
            if (v == llt_pwd) {//修改密码
                dismissDialog();
                new ChangePwdDialog(act).show();
            }
        }
    };

    public void setUiInfo() {
        user = QmSDK.getUserInfo();
        // With no stored user, the method returns without touching any view, so the labels keep
        // their layout defaults.
        if (user == null) {
            return;
        }

        if (!TextUtils.isEmpty(user.phoneNum)) {
            try {
                String phoneNum = user.getPhoneNum();
                phoneNum.replace(phoneNum.substring(3, 7), "****");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_name.setText(user.getAccount());
        tvUid.setText("账号ID:" + user.getUid());
        // Shown with two decimals, for example "12.5" becomes "12.50". A non-numeric string makes
        // parseDouble throw NumberFormatException.
        if (!TextUtils.isEmpty(user.getFmoney())) {
            String fmoneyString = new DecimalFormat("0.00").format(Double
                    .parseDouble(user.getFmoney()));
            tv_fmoney.setText(fmoneyString);
        }
        // The label switches between first binding and rebinding depending on whether a phone is
        // on file.
        if (TextUtils.isEmpty(user.getPhoneNum())){
            tv_bind.setText("绑定账号");
        }else {
            tv_bind.setText("账号换绑");
        }
    }


    /**
     * Adds logging and a dismissDialog call on top of the platform behaviour when cancel is true.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        LogUtil.d(getTag(), "setCanceledOnTouchOutside==" + cancel);
        if (cancel)
            dismissDialog();
    }

    /**
     * 获取用户圈币数据
     */
    public void updateFMoney() {
        // The response must carry a return code equal to ConstantApi.SUCCESS. Its data field is a
        // JSON string that is parsed again to read "balance". Any other code leaves the balance
        // and the view unchanged.
        new NormalThread().excute4Post(act,DataInterface.getNewApi5("user/getMyBalance"), new NetBase() {
            @Override
            public void beginOnNetWork(String url) {
            }

            @Override
            public void succeedOnResult(String url, String content) {
                try {
                    JSONObject resObject = new JSONObject(content);
                    int returnCode = resObject.getInt(ConstantApi.RETURNCODE);
                    // The data field is read before the code check, so a response without it
                    // throws JSONException and nothing is updated.
                    String data = resObject.getString(ConstantApi.DATA);
                    if (returnCode == ConstantApi.SUCCESS) {
                        JSONObject res = new JSONObject(data);
                        String fMoney = res.getString("balance");
                        // Stores the new balance on the dialog's user object before formatting it
                        // for display.
                        user.setFmoney(fMoney);

                        //更新UI
                        String fmoneyString = new DecimalFormat("0.00").format(Double
                                .parseDouble(user.getFmoney()));
                        tv_fmoney.setText(fmoneyString);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so the amount shown by setUiInfo stays on screen.
            @Override
            public void failedOnError(String url, int statusCode, String msg) {
            }
        }, DataInterface.getMyBalance());

    }
}
