/*
 * A form where a user binds a real name and ID number, confirmed by an SMS code. Tapping the
 * get-code button sends a code to the phone number already stored on the user, and a 60-second
 * countdown on that button starts once the server accepts the request. Tapping confirm checks the
 * name and ID number locally, then posts them with the code to cert/authCertAuth. On success, the
 * returned ID data is written into the shared UserInfo, the host is notified through onRealName,
 * and the dialog closes.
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
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AppUtil;
import com.welvitor.sdk.utils.IDcardUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIDFromCenterDialog extends MyBaseDialog {

    RelativeLayout rlt_idcard_ok;
    ImageView iv_back;
    EditText et_name;
    EditText et_idcard;
    EditText et_code;
    TextView tv_getcode;
    private ReTimeCount reTimer;
    
    /**
     * Read once when the dialog is constructed; bindIDcard writes the confirmed ID data back into
     * this same object.
     */
    UserInfo user = QmSDK.getUserInfo();

    public BindIDFromCenterDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("fragment_bindidcenter");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        rlt_idcard_ok = (RelativeLayout) findView("rlt_idcard_ok");
        rlt_idcard_ok.setOnClickListener(onClickListener);
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(onClickListener);
        et_name = (EditText) findView("et_idcard_name");
        et_idcard = (EditText) findView("et_idcard_num");
        et_code = (EditText) findView("et_code");
        tv_getcode = (TextView) findView("tv_getcode");
        tv_getcode.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name and ID number must be non-empty and pass IDcardUtil before any request is
            // sent; the code field is not checked here.
            if (v == rlt_idcard_ok) {
                String name = et_name.getText().toString().trim();
                String idcard = et_idcard.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idcard)) {
                    showToats("身份证或者姓名不能为空");
                    return;
                }
                if (!IDcardUtil.isValidatedAllIdcard(idcard)) {
                    showToats("身份证号码不合法，请重新输入");
                    return;
                }
                bindIDcard();
            }
            if (v == iv_back) {

                dismiss();
                toUserCenter();
            }
            if (v == tv_getcode) {
                // The code is sent to the phone number stored on the user, not to any field in
                // this form.
                String username = user.getPhoneNum();
                if (TextUtils.isEmpty(username)) {
                    showToats("请输入您的手机号码");
                    return;
                }
                if (!AppUtil.checkPhoneNumberOrEmail(username)) {
                    showToats("请输入正确的手机号");
                    return;
                }
                // Each tap creates a new 60-second timer that ticks every second, but
                // getRegistCode starts it only after the server reports success.
                reTimer = new ReTimeCount(60000, 1000);
                getRegistCode(username);
            }

        }
    };
    
    /**
     * Posts the trimmed name and ID number with the code as typed.
     */
    public void bindIDcard() {
		NewThread thread = new NewThread();
		String url = DataInterface.getNewApi5("cert/authCertAuth");
		java.util.Map<String, String> params = DataInterface.getBindID(et_name.getText().toString().trim(),et_idcard.getText().toString().trim(),et_code.getText().toString());
		thread.excute4Post(act, url, new ForResult() {
			@Override
			public void onError(int code, String msg) {
				showToats(msg);
			}
			@Override
            public void onSuccess(String msg, String data) {
                try {
                    // A body that is not a JSON object throws before any field is set, so the user
                    // stays unchanged and the dialog stays open; missing keys become empty
                    // strings, or 0 for age.
                    JSONObject info = new JSONObject(data);
                    user.setIdcardNum(info.optString("num"));
                    user.setIdcardName(info.optString("name"));
                    user.setBirthday(info.optString("birthday"));
                    user.setAge(info.optInt("age"));
                    // The host receives the reply, serialised again as JSON, through the init
                    // callback's onRealName.
                    QmSDK.getInstance().getSdkInitCallback().onRealName(info.toString());
                    dismiss();
                    dismissDialog();
                } catch (JSONException e) {	
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork(String url) {}
        },params);
	}
    
    /** 
     * 获得实名认证短信验证码
     * @param username
     */
	private void getRegistCode(String username) {
		// The button is disabled while the request is in flight, so repeated taps send only one
		// request; either outcome enables it again, and onTick disables it while the countdown
		// runs.
		tv_getcode.setClickable(false);
		NewThread thread = new NewThread();
		String url = DataInterface.getNewApi5("sms/sendCertAuthCode");
		java.util.Map<String, String> params = DataInterface.getAuthCode(username);
        thread.excute4Post(act, url, new ForResult() {
			@Override
			public void onSuccess(String msg, String data) {
				tv_getcode.setClickable(true);
                showToats(msg);
				reTimer.start();	
			}
			
			@Override
			public void onError(int code, String msg) {
				tv_getcode.setClickable(true);
	            showToats(msg);
			}

			@Override
			public void beginOnNetWork(String url) {}
        }, params);
	}

	/**
	 * Countdown shown on the get-code button after a code has been sent.
	 */
	private class ReTimeCount extends CountDownTimer {  
        public ReTimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }   
        
        @Override  
        public void onFinish() {//计时完毕时触发  
            // When the countdown ends, the label is restored and the button is enabled, so another
            // code can be requested.
            tv_getcode.setText("获取验证码");  
            tv_getcode.setClickable(true);  
            reTimer.cancel();  
        }  
        
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
            tv_getcode.setClickable(false);  
            // Remaining whole seconds come from integer division: 45500 ms shows 重新发送(45s).
            tv_getcode.setText("重新发送("+millisUntilFinished / 1000+"s)");  
        }  
	}
}
