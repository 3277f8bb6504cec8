/*
 * Adapts the MWPlatform channel SDK to the PluginProtocol interface. initActivity has to run
 * first: it stores the activity in the static sActivity that login, pay, the toasts and exit use,
 * and it registers the listener through which the platform reports init, login, logout, switch,
 * real-name and pay results. A login callback with code 4 saves open id, token and timestamp,
 * which getLoginData later packs into JSON, and the outcome is reported to ChannelSdkManager.
 * Logout and account switch go to ChannelListenerContainer. uploadRole caches role fields and
 * submits a UserExtraData record, and pay turns an order JSON into PayParams.
 */
package com.talvalio.dingdingmao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;
import com.mw.sdk.PayParams;
import com.mw.sdk.UserExtraData;
import com.mw.sdk.platform.MWExitListener;
import com.mw.sdk.platform.MWInitListener;
import com.mw.sdk.platform.MWPlatform;
import com.mw.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoSdkEnginePlugin implements PluginProtocol {
    /**
     * Static and set only by initActivity, so it is null until then and is shared by every
     * instance of this plugin.
     */
    private static Activity sActivity;
    private static String TAG = OppoSdkEnginePlugin.class.getSimpleName();
    private boolean isInitsuccess;
    /**
     * These three are written only by a login callback with code 4 and are not reset by logout, so
     * getLoginData returns the values of the most recent successful login.
     */
    private String uid;
    private String token;
    private String expired_time;
    /**
     * The role fields are cached by uploadRole; gameRoleGrade and level are both read from the
     * map's level key.
     */
    private String gameRoleId;//角色ID
    private String gameRoleName;//角色昵称
    private String gameRoleGrade;//角色等级
    private String roleServiceID;//区服ID
    private String roleServiceName;//区服名称
    private String level;//游戏等级

    @Override
    public void initApplication(Context context) {
        // Only logs the channel appkey; a JSONException from reading the configuration is printed
        // and start-up continues.
        try {
            Log.e("opposdk", "SDKinit" + Configurationer.getChannelConf().getValue("appkey").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initActivity(Context context) {
        // The cast fails with ClassCastException unless the context is an Activity.
        sActivity = ((Activity) context);
        MWPlatform.getInstance().init(sActivity, new MWInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.d(TAG, "init result.code:" + code + ";msg:" + msg);
                // Codes other than 1 and 2 are only logged by the line above.
                switch (code) {
                    case 1://初始化成功
                        Log.e(TAG, "用户初始化成功");
                        break;
                    case 2://初始化失败
                        Log.e(TAG, "用户初始化失败");
                        Toast.makeText(sActivity, "初始化失败", Toast.LENGTH_LONG).show();
                        break;
                }

            }

            @Override
            public void onLoginResult(int code, UToken token) {
                switch (code) {
                    // Credentials are stored before onChannelLogined runs, so a caller reacting to
                    // the success report can already read them through getLoginData.
                    case 4:
                        Log.e(TAG, "用户登陆成功");
                        Log.e(TAG, "用户登陆成功:" + token.toString());
                        uid = token.getOpen_id();
                        // Qualified with the outer class because the callback parameter named
                        // token hides the field.
                        OppoSdkEnginePlugin.this.token = token.getToken();
                        expired_time = token.getTimestamp();
                        token.getReal_name_info();
                        // Success is reported as status 1 with no data; the failure branch below
                        // reports status 2.
                        ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
                        Toast.makeText(sActivity, "登录成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 5://用户登录失败
                        Log.e(TAG, "用户登陆失败");
                        ChannelSdkManager.getInstance().onChannelLogined(2, "login Failure", null);
                        Toast.makeText(sActivity, "登录失败", Toast.LENGTH_LONG).show();
                        break;
                }

            }

            @Override
            public void onLogout() {
                // Logout and account switch send the same result, 7 with LOGOUT SUCCESS, so the
                // host handles a switch as a logout.
                ChannelListenerContainer.getInstance().onResult(7, "LOGOUT SUCCESS", null);
            }

            @Override
            public void onRealNameResult(String realNameInfo) {
                Log.e(TAG, "返回实名信息：" + realNameInfo);
            }

            @Override
            public void onSwitchAccount(UToken uToken) {
                Log.e(TAG, "CP切换账号:" + uToken.getOpen_id());
                ChannelListenerContainer.getInstance().onResult(7, "LOGOUT SUCCESS", null);
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.e(TAG, "pay result. code:" + code + ";msg:" + msg);
            }
        });
    }

    @Override
    public void login(Context context) {

        // Uses the activity stored by initActivity, not the context argument.
        MWPlatform.getInstance().login(sActivity);
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public void logout() {
        MWPlatform.getInstance().logout();
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public void onDestory(Context context) {

    }

    /*
    角色数据上报
    */
    @Override
    public void uploadRole(Map map) {
        // Every key read here must be present: get returns null for an absent key and the toString
        // call then throws NullPointerException out of uploadRole.
        gameRoleId = map.get("role_id").toString();//角色ID
        gameRoleName = map.get("role_name").toString();//角色昵称
        gameRoleGrade = map.get("level").toString();//角色等级
        roleServiceID = map.get("server_id").toString();//区服ID
        roleServiceName = map.get("server_name").toString();//区服名称
        String type = map.get("type").toString();
        level = map.get("level").toString();//游戏等级
        Log.e("uploadRole", "gameRoleId" + gameRoleId);
        Log.e("uploadRole", "gameRoleName" + gameRoleName);
        Log.e("uploadRole", "gameRoleGrade" + gameRoleGrade);
        Log.e("uploadRole", "roleServiceID" + roleServiceID);
        Log.e("uploadRole", "roleServiceName" + roleServiceName);
        // The three branches build the same record and differ only in data type: create sends 2,
        // start 3 and upgrade 4. Any other type value just updates the cached fields. Both time
        // fields are the current time in whole seconds, e.g. 5500 ms gives 5.
        if (type.equals("create")) {//角色创建
            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setDataType(2);//数据类型
            userExtraData.setRoleID(gameRoleId);//角色ID
            userExtraData.setLineID("1");
            userExtraData.setRoleName(gameRoleName);//角色昵称
            userExtraData.setRoleLevel(gameRoleGrade);//角色等级
            userExtraData.setServerID(roleServiceID);//区服ID
            userExtraData.setServerName(roleServiceName);//区服名称
            userExtraData.setRoleCreateTime(System.currentTimeMillis() / 1000);//角色创建时间
            userExtraData.setRoleLevelUpTime(System.currentTimeMillis() / 1000);//当前所在游戏的用户等级提升时间
            userExtraData.setMoneyNum(1);//元宝
            userExtraData.setVip("1");//VIP等级
            userExtraData.setReincarnation("1");//转生
            MWPlatform.getInstance().submitExtraData(userExtraData);
        }
        if (type.equals("upgrade")) {//角色升级
            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setDataType(4);//数据类型
            userExtraData.setRoleID(gameRoleId);//角色ID
            userExtraData.setLineID("1");
            userExtraData.setRoleName(gameRoleName);//角色昵称
            userExtraData.setRoleLevel(gameRoleGrade);//角色等级
            userExtraData.setServerID(roleServiceID);//区服ID
            userExtraData.setServerName(roleServiceName);//区服名称
            userExtraData.setRoleCreateTime(System.currentTimeMillis() / 1000);//角色创建时间
            userExtraData.setRoleLevelUpTime(System.currentTimeMillis() / 1000);//当前所在游戏的用户等级提升时间
            userExtraData.setMoneyNum(1);//元宝
            userExtraData.setVip("1");//VIP等级
            userExtraData.setReincarnation("1");//转生
            MWPlatform.getInstance().submitExtraData(userExtraData);
        }
        if (type.equals("start")) {//游戏进入场景
            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setDataType(3);//数据类型
            userExtraData.setRoleID(gameRoleId);//角色ID
            userExtraData.setLineID("1");
            userExtraData.setRoleName(gameRoleName);//角色昵称
            userExtraData.setRoleLevel(gameRoleGrade);//角色等级
            userExtraData.setServerID(roleServiceID);//区服ID
            userExtraData.setServerName(roleServiceName);//区服名称
            userExtraData.setRoleCreateTime(System.currentTimeMillis() / 1000);//角色创建时间
            userExtraData.setRoleLevelUpTime(System.currentTimeMillis() / 1000);//当前所在游戏的用户等级提升时间
            userExtraData.setMoneyNum(1);//元宝
            userExtraData.setVip("1");//VIP等级
            userExtraData.setReincarnation("1");//转生
            MWPlatform.getInstance().submitExtraData(userExtraData);
        }
    }

    @Override
    public void onExit(ExitListener listener) {
        // Exit is driven by the platform: when it calls onGameExit, the process ends with status
        // 0.
        MWPlatform.getInstance().exitSDK(new MWExitListener() {
            @Override
            public void onGameExit() {
                System.exit(0);
                sActivity.finish();
            }
        });
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        // A new map is built on each call, so a caller may change it without touching later
        // results.
        HashMap<String, Object> loginExt = new HashMap<>();
        loginExt.put("channel_sdk_version", "1.0.0");
        return loginExt;
    }

    @Override
    public JSONObject getLoginData() {
        // JSONObject.put with a null value removes the key. Before any successful login, the
        // returned object is therefore empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("uid", uid);
            jsonObject.put("expired_time", expired_time);
            Log.e("opposdkmem_id", "uid" + uid);
            // Logs only whether a token exists and masks its value.
            Log.e("opposdktoken", "token:" + (token != null ? "***" : null));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> payExt = new HashMap<>();
        payExt.put("channel_sdk_version", "1.0.0");
        return payExt;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void pay(JSONObject jsonObject) throws JSONException {
        try {
            // Nine keys are read with get, which throws JSONException if one is missing. That
            // exception, and a NumberFormatException from a non-numeric amount, are caught below
            // and only printed, so a bad order returns without starting a payment.
            String gameRoleId = jsonObject.get("role_id").toString();//角色ID
            String gameRoleName = jsonObject.get("role_name").toString();//角色名字
            String productId = jsonObject.get("product_id").toString();//道具代码
            String productName = jsonObject.get("product_name").toString();//道具名称
            String amount = jsonObject.get("amount").toString();//价格
            String serverId = jsonObject.get("server_id").toString();//区服ID
            String serverName = jsonObject.get("server_name").toString();//区服名称
            String key = jsonObject.get("extend").toString();//透传参数
            String uoid = jsonObject.get("order").toString();//交易号
            PayParams payParams = new PayParams();
            // Buy count, coin balance, ratio, role level and VIP are fixed values and are not
            // taken from the order JSON.
            payParams.setBuyNum(1);//购买商品个数
            payParams.setCoinNum(1);//游戏系统里面，玩家元宝余额
            payParams.setExtension(key);//透传参数
            // amount is parsed as a decimal, e.g. "6" and "6.00" both become 6.0.
            payParams.setPrice(Double.parseDouble(amount));//支付金额
            payParams.setProductId(productId);//道具代码
            payParams.setRatio(100);//渠道计费比例（游戏币计费比例）
            payParams.setProductName(productName);//商品名称
            payParams.setProductDesc(productName);//商品描述
            payParams.setRoleId(gameRoleId);//角色ID
            payParams.setRoleLevel("1");//角色等级
            payParams.setRoleName(gameRoleName);//角色名字
            payParams.setServerId(serverId);//区服ID
            payParams.setServerName(serverName);//区服名称
            payParams.setVip("vip1");//VIP等级
            payParams.setCpOrderID(uoid);//游戏订单号
            // The payment result comes back later in onPayResult, which only logs it.
            MWPlatform.getInstance().pay(sActivity, payParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {

    }

    @Override
    public void splashAction(Context context) {

    }
}
