/*
 * Sends role, version-check, coupon-support, device-log and logout requests through one shared
 * instance. Each method builds a parameter map, either inline or from DataInterface, and takes its
 * endpoint from DataInterface.getNewApi5. It then passes both, with an anonymous callback, to
 * excute4Post on a new NormalThread (NetBase callback) or NewThread (ForResult callback). The
 * version check may start CheckUpdateActivity, the coupon check stores a support flag on QmSDK,
 * and the other calls only log or ignore the response.
 */
package com.welvitor.sdk.net;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.activity.CheckUpdateActivity;
import com.welvitor.sdk.entity.RoleInfo;
import com.welvitor.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManage {

    private static final String TAG = "qmsdk";
    /**
     * Created by the first getInstance call and reused afterwards; it is the only state this class
     * keeps besides TAG.
     */
    private static DataManage instance;

    private DataManage() {
    }


    public static DataManage getInstance() {
        if (instance == null) {
            instance = new DataManage();
        }
        return instance;
    }


    /**
     * 上传用户数据
     */
    public void uplaodRoleData(final Activity acty, final RoleInfo roleInfo) {
        // Any exception while building the map or starting the request, such as from a null user
        // record or roleInfo, is printed and nothing is sent.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uid", QmSDK.getUserInfo().getUid());
            map.put("package_id", QmSDK.getCPInfo().getAppId());
            // Empty or null role fields become "0": a roleLevel of "" is sent as "0" while "35" is
            // sent unchanged. roleName goes through string concatenation instead, so a null name
            // becomes "null".
            map.put("roleId", !TextUtils.isEmpty(roleInfo.getRoleId()) ? roleInfo.getRoleId() : "0");
            map.put("roleName", roleInfo.getRoleName() + "");
            map.put("roleLevel", !TextUtils.isEmpty(roleInfo.getRoleLevel()) ? roleInfo.getRoleLevel() : "0");
            map.put("serverId", !TextUtils.isEmpty(roleInfo.getServerId()) ? roleInfo.getServerId() : "0");
            map.put("serverName", !TextUtils.isEmpty(roleInfo.getServerName()) ? roleInfo.getServerName() : "0");
            map.put("zoneId", !TextUtils.isEmpty(roleInfo.getZoneId()) ? roleInfo.getZoneId() : "0");
            map.put("zoneName", !TextUtils.isEmpty(roleInfo.getZoneName()) ? roleInfo.getZoneName() : "0");
            map.put("reincarnation", !TextUtils.isEmpty(roleInfo.getReincarnation()) ? roleInfo.getReincarnation() : "0");
            map.put("roleCreatedTime", !TextUtils.isEmpty(roleInfo.getRoleCreatedTime()) ? roleInfo.getRoleCreatedTime() : "0");
            map.put("coin", !TextUtils.isEmpty(roleInfo.getCoin()) ? roleInfo.getCoin() : "0");
            // source comes from QmSDK.system here, whereas the DataInterface builders use fixed
            // literals.
            map.put("source", QmSDK.system);
            if (roleInfo != null) {
                // The role record is stored on QmSDK before the upload starts, so it is updated
                // even if the request later fails.
                QmSDK.setRoleInfo(roleInfo);
            }
            NormalThread mt = new NormalThread();
            // Only a successful response is logged; the begin and failure callbacks are empty.
            mt.excute4Post(acty, DataInterface.getNewApi5("role/uploadRole"), new NetBase() {

                @Override
                public void succeedOnResult(String url, String result) {
                    LogUtil.i(TAG, result, true);
                }

                @Override
                public void beginOnNetWork(String url) {

                }

                @Override
                public void failedOnError(String url, int errorType, String result) {

                }
            }, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断版本更新
     */
    public void checkUpdata(final Activity acty) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // The version sent is the installed package's versionName. A NameNotFoundException
            // from getPackageInfo skips the request, and only that exception type is caught here.
            PackageManager pm = acty.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(acty.getPackageName(), 0);
            map.put("version", packageInfo.versionName);
            map.put("system", "1");
            // package_id comes from HttpUtil.procuctid rather than from
            // QmSDK.getCPInfo().getAppId() as in DataInterface.
            map.put("package_id", HttpUtil.procuctid);
            map.put("channel_id", HttpUtil.retailer);
            NormalThread mt = new NormalThread();
            mt.excute4Post(acty, DataInterface.getNewApi5("checkGameUpdate"), new NetBase() {

                @Override
                public void succeedOnResult(String url, String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // getInt throws JSONException when code is missing or not numeric; the
                        // catch below then prints it and no update screen opens.
                        int code = obj.getInt("code");
                        // Any other code is ignored.
                        if (code == ConstantApi.SUCCESS) {
                            // The equals("null") check skips a data field that reads back as the
                            // text "null", so only an object string reaches the JSONObject parser.
                            String data = obj.getString("data");
                            if (!data.equals("null") && data != null) {
                                JSONObject dataObj = new JSONObject(data);
                                // The value is not kept, but the call still throws JSONException
                                // if version is absent, which ends the handler with no update
                                // screen.
                                dataObj.getString("version");
                                String down = dataObj.getString("down");
                                String title = dataObj.getString("title");

                                String content = dataObj.getString("content");
                                int force_update = dataObj.getInt("force_update");
                                // The update screen opens only when down is non-empty;
                                // force_update is passed as an int extra, and title and content as
                                // strings.
                                if (!TextUtils.isEmpty(down)) {
                                    Intent updateIntent = new Intent(acty, CheckUpdateActivity.class);
                                    updateIntent.putExtra("force_update", force_update);
                                    updateIntent.putExtra("down", down);
                                    updateIntent.putExtra("title", title);
                                    updateIntent.putExtra("content", content);
                                    acty.startActivity(updateIntent);
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beginOnNetWork(String url) {

                }

                @Override
                public void failedOnError(String url, int errorType, String result) {

                }
            }, map);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * 是否支持优惠券接口
     */
    public void isSupportCoupon(final Activity activity) {
        Map<String, String> map = new HashMap<>();
        // The request carries only source "1", with no package or user fields.
        map.put("source", "1");
        try {
            NewThread newThread = new NewThread();
            newThread.excute4Post(activity, DataInterface.getNewApi5("isSupportCoupon"), new ForResult() {

                @Override
                public void onSuccess(String message, String result) {
                    try {
                        LogUtil.i(TAG, result, true);
                        JSONObject obj = new JSONObject(result);
                        // support is read from the top level of the response, not from data;
                        // optInt yields 0 when the key is missing or not numeric, and that 0 is
                        // still stored on QmSDK.
                        int support = obj.optInt("support");
                        QmSDK.getInstance().setSupport(support);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorType, String result) {
                    // A failed request is only logged; setSupport is not called on this path.
                    LogUtil.i(TAG, result, true);

                }

                @Override
                public void beginOnNetWork(String url) {
                }
            }, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void saveDeviceLog(final Activity activity) {
        try {
            NewThread newThread = new NewThread();
            // The parameter map is built while the call is being set up inside the try, so an
            // exception while reading device data is printed and no request is made.
            newThread.excute4Post(activity, DataInterface.getNewApi5("saveDeviceLog"), new ForResult() {

                @Override
                public void onSuccess(String message, String result) {
                    try {
                        LogUtil.i(TAG, result, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorType, String result) {
                    LogUtil.i(TAG, result, true);

                }

                @Override
                public void beginOnNetWork(String url) {
                }
            }, DataInterface.saveDeviceLog(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadLogout(final Activity activity) {

        // Unlike the other methods here, this one has no try/catch, so an exception from NewThread
        // reaches the caller; a missing user still gives an empty map because userLogout catches
        // that case.
        NewThread newThread = new NewThread();
        // All three callbacks are empty, so the outcome of the logout request is not observed.
        newThread.excute4Post(activity, DataInterface.getNewApi5("logout"), new ForResult() {
            @Override
            public void onSuccess(String message, String result) {

            }

            @Override
            public void onError(int errorType, String result) {

            }

            @Override
            public void beginOnNetWork(String url) {

            }
        }, DataInterface.userLogout(activity));

    }

}
