/*
 * Keeps SDK-wide settings in static fields and refreshes them from a server response, so every
 * caller reads the same shared values through the getters. Until readConfig's response arrives,
 * callers see the defaults: "0" for the string flags and 1 for is_official. On a success code, the
 * fields named in the response data overwrite the statics, and then the pay_configs array is
 * scanned to set is_official. A network failure changes nothing. A parse error keeps whatever
 * fields were already assigned before it.
 */
package com.welvitor.sdk;

import android.app.Activity;
import android.util.Log;

import com.welvitor.sdk.net.ConstantApi;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.NetBase;
import com.welvitor.sdk.net.NormalThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKConfig {
	
	private static String is_login_phone = "0";
	private static String is_login_realname = "0";
	private static String is_realname_and_phone = "0";
	private static String is_realname = "0"; // 实名认证
	private static String is_phone = "0"; // 绑定手机号
	private static String contact = "0"; // 客服联系方式
	private static String is_verified = "0";
	private static String pay_configs = "0"; //支付类型
	/**
	 * Taken from the first pay_configs entry whose type contains "wechat", and left unchanged when
	 * no entry matches.
	 */
	private static int is_official = 1;
	/**
	 * Endpoint name passed to DataInterface.getNewApi5 when building the request.
	 */
	private static final String setting = "getGameConfig";

	public static String getPay_configs() {
		return pay_configs;
	}
	
	public static int getIs_official() {
		return is_official;
	}

	public static void setIs_official(int is_official) {
		SDKConfig.is_official = is_official;
	}

	public static void setPay_configs(String pay_configs) {
		SDKConfig.pay_configs = pay_configs;
	}

	public static String getContact() {
		return contact;
	}

	public static void setContact(String contact) {
		SDKConfig.contact = contact;
	}

	public static String getIs_verified() {
		return is_verified;
	}

	public static void setIs_verified(String is_verified) {
		SDKConfig.is_verified = is_verified;
	}

	public static String getIs_login_phone() {
		return is_login_phone;
	}

	public static void setIs_login_phone(String is_login_phone) {
		SDKConfig.is_login_phone = is_login_phone;
	}

	public static String getIs_login_realname() {
		return is_login_realname;
	}

	public static void setIs_login_realname(String is_login_realname) {
		SDKConfig.is_login_realname = is_login_realname;
	}

	public static String getIs_realname_and_phone() {
		return is_realname_and_phone;
	}

	public static void setIs_realname_and_phone(String is_realname_and_phone) {
		SDKConfig.is_realname_and_phone = is_realname_and_phone;
	}

	public static String getIs_realname() {
		return is_realname;
	}

	public static void setIs_realname(String is_realname) {
		SDKConfig.is_realname = is_realname;
	}

	public static String getIs_phone() {
		return is_phone;
	}

	public static void setIs_phone(String is_phone) {
		SDKConfig.is_phone = is_phone;
	}

	public static void readConfig(Activity act) {
		new NormalThread().excute4Post(act, DataInterface.getNewApi5(setting),
				new NetBase() {
					@Override
					public void succeedOnResult(String url, String result) {
						try {
							JSONObject jSon = new JSONObject(result);
							int returnCode = jSon
									.getInt(ConstantApi.RETURNCODE);
							// DATA is read before the return code is checked, so a response
							// without it throws here and lands in the catch, even when the code is
							// not a success.
							String data = jSon.getString(ConstantApi.DATA);
							if (returnCode == ConstantApi.SUCCESS) {
								JSONObject json = new JSONObject(data);
								// optString yields an empty string for an absent key, so a field
								// the server omits loses its "0" default instead of keeping it.
								is_verified = json.optString("is_verified");
								is_login_phone = json.optString("is_login_phone");
								is_login_realname = json.optString("is_login_realname");
								is_realname_and_phone = json.optString("is_realname_and_phone");
								is_realname = json.optString("is_realname");
								is_phone = json.optString("is_phone");
								contact = json.optString("contact");
								pay_configs = json.optString("pay_configs");

								// pay_configs must be JSON array text. Otherwise the JSONException
								// is caught below, after all the string fields above have already
								// been replaced.
								JSONArray jsonArr = new JSONArray(pay_configs);
								JSONObject js = null;
								for (int i = 0;i<jsonArr.length();i++){
									js=jsonArr.getJSONObject(i);
									// contains() matches any type that includes "wechat", and the
									// loop stops at the first match. For example,
									// [{"type":"alipay"},{"type":"wechat","is_official":0}] sets
									// is_official to 0. A matching entry without is_official gives
									// optInt's 0.
									if(js.optString("type").contains("wechat")){
										is_official =js.optInt("is_official");
										break;
									}
								}

							} else {
								Log.d("SDKConfig", "数据异常printStackTrace");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("SDKConfig", "数据异常printStackTrace");
						}
					}

					@Override
					public void failedOnError(String url, int errorCode,
											  String errorMsg) {
					}

					@Override
					public void beginOnNetWork(String url) {
					}
				}, DataInterface.getConfig());
	}

}
