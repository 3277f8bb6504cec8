/*
 * Password-reset dialog: the user enters a phone number or email, requests a verification code,
 * then submits phone, account, code and new password, and a successful reset logs straight in with
 * that account and the new password. One shared click listener tells the back arrow, the get-code
 * text and the confirm area apart by comparing the clicked view. A code request builds a 60-second
 * countdown that starts only once the server accepts the request, and onStop cancels it. After
 * login, checkID either finishes login or opens the ID-card binding dialog.
 */
package com.welvitor.sdk.dl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.welvitor.sdk.engine.UserDao;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.inter.LoginCallback;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AppUtil;

/**
 * 忘记密码
 */
public class ForgetPWDDialog extends MyBaseDialog {
	ImageView iv_back;
	EditText et_find_phone;
	EditText et_find_setpwd;
	EditText et_find_code;
	EditText et_uid;
	RelativeLayout rlt_login;
	TextView tv_find_getcode;
	private TimeCount mTimer;
	
	public ForgetPWDDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected int getLayoutId() {
		return findXmlId("fragment_forgetpwd");
	}
	
	@Override
	protected void onView(View view, Bundle savedInstanceState) {
		iv_back = (ImageView) findView("iv_back");
		iv_back.setOnClickListener(onClickListener);
		tv_find_getcode = (TextView) findView("tv_find_getcode");
		tv_find_getcode.setOnClickListener(onClickListener);
		et_find_phone = (EditText) findView("et_find_phone");
		et_find_setpwd = (EditText) findView("et_find_setpwd");
		et_find_code = (EditText) findView("et_find_code");
		et_uid = (EditText) findView("et_uid");
		rlt_login = (RelativeLayout) findView("rlt_login");
		rlt_login.setOnClickListener(onClickListener);
	}

	LoginCallback loginCallback = QmSDK.getInstance().getLoginCallback();
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Back closes this dialog and returns to a fresh login dialog.
			if (view == iv_back) {
				dismiss();
				dismissDialog();
				new LoginDialog(act).show();
			}
			if (view == tv_find_getcode) {
				String phone = et_find_phone.getText().toString();
				if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
					showToats("请输入正确的手机号");
					return;
				} else {
					// A new timer of 60000 ms with 1000 ms ticks is built on every request, but it
					// only starts in getCode's onSuccess, so a failed request leaves no countdown
					// running.
					mTimer = new TimeCount(60000, 1000);
					getCode(phone);
				}
			}
			
			if (view == rlt_login) {
				String phone = et_find_phone.getText().toString();
		        // Code, password and account are trimmed, while the phone is checked as typed,
		        // using the same check as the code request.
		        String code = et_find_code.getText().toString().trim();
		        String pwd = et_find_setpwd.getText().toString().trim();
		        String uid = et_uid.getText().toString().trim();
				if (attemptToResetPwd(phone,uid,code,pwd)) {
					resetPwd(phone,uid,code,pwd);
				}
			}
		}
		
	};
	
	/**
	 * The confirm area stays unclickable from the start of the request until a reply arrives; on
	 * success the uid field is used as the login name, together with the new password.
	 */
	private void resetPwd(final String phone,final String uid,final String code,final String pwd) {
		new NewThread().excute4Post(act, DataInterface.getNewApi5("user/resetPwd"), new ForResult() {
			
			@Override
			public void onSuccess(String msg, String result) {
				rlt_login.setClickable(true);
				login(uid, pwd,act);
				showToats(msg);
			}
			
			@Override
			public void onError(int errno, String errmsg) {
				rlt_login.setClickable(true);
				showToats(errmsg);
			}
			
			@Override
			public void beginOnNetWork(String url) {
				rlt_login.setClickable(false);
			}
		}, DataInterface.getResetPwd(phone, uid, code, pwd));	
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a toast; a password of 6 to
	 * 16 characters passes, so a 5-character one fails at the length check.
	 */
	private boolean attemptToResetPwd(String phone,String uid,String code,String pwd) {
		if (!AppUtil.checkPhoneNumberOrEmail(phone)) {
			showToats("请输入正确的手机号");
			return false;
		} else if (code.equals("")) {
			showToats("请输入验证码");
			return false;
		} else if (uid.equals("")) {
			showToats("请输入账号");
			return false;
		} else if (pwd.length() < 6) {
			showToats("密码不能少于6位");
			return false;
		} else if (pwd.length() > 16) {
			showToats("密码不能大于16位");
			return false;
		}
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The countdown ends with the dialog, so it no longer touches the dismissed views.
		if (mTimer != null) mTimer.cancel();
	}

	/**
	 * Drives the get-code label during the countdown and restores it once the countdown finishes.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_find_getcode.setText("获取验证码");
			tv_find_getcode.setClickable(true);
			mTimer.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_find_getcode.setClickable(false);
			// Integer division truncates, so 59400 ms remaining shows as "59s".
			tv_find_getcode.setText("重新发送("+millisUntilFinished / 1000+"s)");
		}
	}
	
	
	
	private void getCode(String phone) {
		new NewThread().excute4Post(act, DataInterface.getNewApi5("sms/sendResetPwdCode"), new ForResult() {
			
			@Override
			public void onSuccess(String msg, String result) {
				showToats(msg);
				// The countdown begins only after the server accepts the request, and its ticks
				// then keep the button unclickable.
				mTimer.start();
				tv_find_getcode.setClickable(true);
			}
			
			@Override
			public void onError(int errno, String errmsg) {
				showToats(errmsg);
				tv_find_getcode.setClickable(true);
			}
			
			@Override
			public void beginOnNetWork(String url) {
				tv_find_getcode.setClickable(false);
			}
		}, DataInterface.getCode(phone));
	}
	
	@SuppressLint("WrongConstant")
	public void login(final String name, final String pwd,Context context) {
		new NewThread().excute4Post(act, DataInterface.getNewApi5("login"), new ForResult() {

			@Override
			public void onSuccess(String msg, String result) {
				UserInfo userInfo = UserInfo.newUserInfoWithJson(result);
				if (null != userInfo) {
					QmSDK.setUserInfo(userInfo);
					UserDao.getInstance(act).insertUser(new UserInfo(name, pwd));
						checkID();
				} else {
					showToats("用户数据异常");
				}
			}

			@Override
			public void onError(int errno, String errmsg) {
				showToats(errmsg);
			}

			@Override
			public void beginOnNetWork(String url) {
				
			}
		}, DataInterface.getLogin(name, pwd,act));
	}

	/**
	 * A user who already has both an ID-card name and number completes login at once.
	 */
	public void checkID() {
		if (!TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardName()) && !TextUtils.isEmpty(QmSDK.getUserInfo().getIdcardNum())) {
			QmSDK.getInstance().onLoginSuccess(act);
			closeAllDialog();
			return;
        }
		// With is_verified set to "1", the binding dialog replaces the success report; any other
		// value reports login success.
		if (SDKConfig.getIs_verified().equals("1")) {
			closeAllDialog();
			new BindIDcarDialog(act).show();
		}else {
			QmSDK.getInstance().onLoginSuccess(act);
			closeAllDialog();
			return;
		}

	}
}
