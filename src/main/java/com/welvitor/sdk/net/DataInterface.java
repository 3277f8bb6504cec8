/*
 * Builds the request parameter maps for the account, verification, order, coupon and device-log
 * calls, and joins endpoint paths onto two fixed base URLs. Each builder returns a new HashMap of
 * string pairs. The values come from its arguments, from the records returned by QmSDK.getCPInfo()
 * and QmSDK.getUserInfo(), from HttpUtil.retailer and from PhoneUtil device readings. Nothing is
 * sent here: callers such as DataManage pass the map, with a URL from getNewApi5 or getOrderApi,
 * to the network layer. Builders that call getters on QmSDK.getUserInfo() need a current user
 * record, since a null one throws NullPointerException.
 */
package com.welvitor.sdk.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.entity.OrderInfo;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.utils.LogUtil;
import com.welvitor.sdk.utils.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

public class DataInterface {

    /**
     * 域名
     */


    public static final String newApi5 = "https://www.api.channel.sdk.vendor.example/game/";

    /**
     * Both base URLs end in a slash and are joined by plain concatenation in getNewApi5 and
     * getOrderApi, so paths are passed without a leading slash.
     */
    public static final String order = "https://www.api.order.sdk.vendor.example/";

    /**
     * 获取配置
     */
    public static Map<String, String> getConfig() {
        // Only the package_id from QmSDK.getCPInfo() is sent; getAnnouncement and getAgreement
        // build the identical single-key map, so only the endpoint tells these requests apart.
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        return map;
    }


    /**
     * 获取公告
     */
    public static Map<String, String> getAnnouncement() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        return map;
    }

    //登录
    public static Map<String, String> getLogin(String account, String password, Context context) {
        // Device fields are prefixed with an empty string, so a null model, OS or device ID is
        // sent as the text "null" rather than stored as a null value; source is the literal "1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", account);
        map.put("password", password);
        map.put("uuid", PhoneUtil.getIEMI(context));
        map.put("channel_id", HttpUtil.retailer);
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("source", "1");
        map.put("device_model", "" + PhoneUtil.getPhoneModel());
        map.put("device_version", "" + PhoneUtil.getOS());
        map.put("device_id", "" + PhoneUtil.getDeviceID(context));
        return map;
    }

    /**
     * 蜜蜂登录
     */
    public static Map<String, String> getLoginBee(String account, String mobile, String token, Context context) {
        // Same device fields as getLogin, but with mobile and token instead of a password, and
        // source "4" where the password login and registration builders send "1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("account", account);
        map.put("token", token);
        map.put("uuid", PhoneUtil.getIEMI(context));
        map.put("channel_id", HttpUtil.retailer);
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("source", "4");
        map.put("device_model", "" + PhoneUtil.getPhoneModel());
        map.put("device_version", "" + PhoneUtil.getOS());
        map.put("device_id", "" + PhoneUtil.getDeviceID(context));
        return map;
    }

    //注册
    public static Map<String, String> getRegister(String account, String mobile, String code, String password, Context context) {
        // Unlike getLogin, device_id has no empty-string prefix, so a null from
        // PhoneUtil.getDeviceID stays null in the map; no device model or OS version is included.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("code", code);
        map.put("password", password);
        map.put("channel_id", HttpUtil.retailer);
        map.put("device_id", PhoneUtil.getDeviceID(context));
        map.put("account", account);
        map.put("uuid", PhoneUtil.getIEMI(context));
        map.put("source", "1");
        return map;
    }

    public static Map<String, String> getQuickRegister(Context context) {
        // Carries no account, mobile or password: the caller is identified only by package,
        // channel, device ID and the getIEMI value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("channel_id", HttpUtil.retailer);
        map.put("device_id", PhoneUtil.getDeviceID(context));
        map.put("uuid", PhoneUtil.getIEMI(context));
        map.put("source", "1");
        return map;
    }

    //发送验证码
    public static Map<String, String> getCode(String mobile) {
        // Needs no current user, unlike getAuthCode, which adds the uid from QmSDK.getUserInfo()
        // to the same mobile and package_id pair.
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("mobile", mobile);
        return map;
    }

    //获取帐户余额
    public static Map<String, String> getMyBalance() {
        // Calls getUid() on QmSDK.getUserInfo(), so it must run only while that returns a user;
        // otherwise a NullPointerException is thrown here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("uid", QmSDK.getUserInfo().getUid());
        return map;

    }

    // 实名验证
    public static Map<String, String> getBindID(String name, String num, String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", QmSDK.getUserInfo().getUid());
        map.put("uuid", QmSDK.getUserInfo().getUuid());
        map.put("name", name);
        map.put("num", num);
        // The mobile comes from the stored user record, not from the caller, so it is whatever
        // number QmSDK currently holds; name, num and code come from the arguments.
        map.put("mobile", QmSDK.getUserInfo().getPhoneNum());
        map.put("code", code);
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        return map;
    }

    //获取手机验证码
    public static Map<String, String> getAuthCode(String mobile) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("uid", QmSDK.getUserInfo().getUid());
        return map;
    }

    //更改密码
    public static Map<String, String> getChangePwd(String newPwd, String oldPwd) {
        // Identity fields come from the current user record and only the two passwords come from
        // the caller; the keys are newpwd and oldpwd in lower case.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", QmSDK.getUserInfo().getUid());
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("account", QmSDK.getUserInfo().getAccount());
        map.put("uuid", QmSDK.getUserInfo().getUuid());
        map.put("newpwd", newPwd);
        map.put("oldpwd", oldPwd);
        return map;
    }


    //发送切换绑定验证码
    public static Map<String, String> getSendSwitchBindCode(String newMobile, String oldMobile) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("newMobile", newMobile);
        map.put("oldMobile", oldMobile);
        map.put("uid", QmSDK.getUserInfo().getUid());
        map.put("uuid", QmSDK.getUserInfo().getUuid());
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        return map;
    }

    //切换绑定手机
    public static Map<String, String> getSwitchBindMobile(String oldMobile, String newMobile, String oldCode, String newCode) {
        // Sends both numbers plus a code for each; getSendSwitchBindCode builds the same newMobile
        // and oldMobile keys without the codes.
        Map<String, String> map = new HashMap<String, String>();
        map.put("oldMobile", oldMobile);
        map.put("newMobile", newMobile);
        map.put("oldCode", oldCode);
        map.put("newCode", newCode);
        map.put("uid", QmSDK.getUserInfo().getUid());
        map.put("uuid", QmSDK.getUserInfo().getUuid());
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        return map;

    }

    //绑定手机的接口
    public static Map<String, String> bindMobile(String mobile, String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("code", code);
        map.put("uid", QmSDK.getUserInfo().getUid());
        map.put("uuid", QmSDK.getUserInfo().getUuid());
        return map;
    }

    //重设密码
    public static Map<String, String> getResetPwd(String mobile, String account, String code, String password) {
        // Needs no current user: every value except package_id is supplied by the caller.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("account", account);
        map.put("code", code);
        map.put("password", password);
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        return map;
    }

    public static Map<String, String> getUserInfo(String name, String ucid, String uuid) {
        // Reads neither QmSDK nor PhoneUtil; all three values are stored exactly as passed,
        // including nulls.
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        map.put("ucid", ucid);
        map.put("uuid", uuid);
        return map;
    }

    //绑定手机发送验证码
    public static Map<String, String> getCodeForBound(Context context, String mobile) {
        // Uses the key pid for the app ID where the other builders use package_id, and fills uuid
        // from PhoneUtil.getIEMI rather than from the user record's getUuid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", QmSDK.getUserInfo().getUid());
        map.put("uuid", PhoneUtil.getIEMI(context));
        map.put("mobile", mobile);
        map.put("pid", QmSDK.getCPInfo().getAppId());
        return map;
    }

    //下订单
    public static Map<String, String> createOrderFmoney(Context context, OrderInfo orderPM) {
        // A reduced order map with the same user, device, type, os and amount entries as
        // createOrder, but without role, ext, coupon or order_type fields.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", QmSDK.getUserInfo().getUid());
        map.put("device_no", PhoneUtil.getIEMI(context));
        map.put("type", orderPM.getType());
        map.put("os", "1");
        map.put("amount", orderPM.getPayAmount());

        return map;
    }

    //下订单
    public static Map<String, String> createOrder(Context context, OrderInfo orderPM, String couponId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", QmSDK.getUserInfo().getUid());
        map.put("device_no", PhoneUtil.getIEMI(context));
        map.put("type", orderPM.getType());
        map.put("role_id", orderPM.getRoleid());
        map.put("role_name", orderPM.getRolename());
        map.put("os", "1");
        // TextUtils.isEmpty is true for both null and "", so a missing ext is sent as "0"; for
        // example "srv1" passes through unchanged while "" becomes "0".
        map.put("ext", TextUtils.isEmpty(orderPM.getExt()) ? "0" : orderPM.getExt());
        map.put("amount", orderPM.getPayAmount());
        // couponId is stored as given, so a null coupon leaves a null value under coupon_id.
        map.put("coupon_id", couponId);
        // order_type falls back to "1" when the order carries none, while a non-empty value such
        // as "2" is kept.
        map.put("order_type", !TextUtils.isEmpty(orderPM.getOrderType()) ? orderPM.getOrderType() : "1");

        // Logged after the last put so the output shows the complete request.
        LogUtil.d("orderinfo==", map.toString());

        return map;
    }

    //查询订单
    public static Map<String, String> queryOrder(OrderInfo orderPM, UserInfo userInfo) {
        Map<String, String> map = new HashMap<String, String>();
        // Takes the uid from the userInfo argument rather than from QmSDK, and trade_no from the
        // order's getOrderid(); type is always the literal "order".
        map.put("user_id", userInfo.getUid());
        map.put("trade_no", orderPM.getOrderid());
        map.put("type", "order");

        return map;

    }

    //获取协议
    public static Map<String, String> getAgreement() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        return map;
    }

    //验证短信验证码
    public static Map<String, String> validateSmsCode(String mobile, String code) {
        Map<String, String> map = new HashMap<String, String>();
        // Carries no package_id or user fields, only the two caller values.
        map.put("mobile", mobile);
        map.put("code", code);
        return map;
    }

    //查询优惠劵
    public static Map<String, String> getCoupons(String amount) {
        // amount is passed through unchanged as a string; receiveCouponId sends the same user_id,
        // amount and os entries plus coupon_temp_id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", QmSDK.getUserInfo().getUid());
        map.put("amount", amount);
        map.put("os", "1");
        return map;
    }

    //领取优惠劵
    public static Map<String, String> receiveCouponId(String couponTempId, String amount) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", QmSDK.getUserInfo().getUid());
        map.put("coupon_temp_id", couponTempId);
        map.put("amount", amount);
        map.put("os", "1");
        return map;
    }

    //设备日志
    @SuppressLint("NewApi")
    public static Map<String, String> saveDeviceLog(Activity mActivity) {
        // Identifies the device under the key device rather than device_id and adds game_id. The
        // screen, network, battery and memory readings come from the given Activity and, like the
        // model and OS, carry an empty-string prefix, so nulls there are sent as "null".
        Map<String, String> map = new HashMap<String, String>();
        map.put("channel_id", HttpUtil.retailer);
        map.put("game_id", QmSDK.getCPInfo().getGameId());
        map.put("package_id", QmSDK.getCPInfo().getAppId());
        map.put("device", PhoneUtil.getDeviceID(mActivity));
        map.put("device_model", "" + PhoneUtil.getPhoneModel());
        map.put("device_version", "" + PhoneUtil.getOS());
        map.put("screen_resolution", "" + PhoneUtil.getMetrics(mActivity));
        map.put("network", "" + PhoneUtil.getConnectyep(mActivity));
        map.put("power", "" + PhoneUtil.getBattery(mActivity));
        map.put("ram", "" + PhoneUtil.getTotalMemory(mActivity));
        map.put("residue_ram", "" + PhoneUtil.getAvailMemory(mActivity));
        map.put("source", "1");
        return map;
    }

    //用户账号注销
    public static Map<String, String> userLogout(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // The try block means a missing user record yields an empty map instead of a thrown
        // exception, so the caller can still send the logout request.
        try {
            map.put("uid", QmSDK.getUserInfo().getUid());
        } catch (Exception e) {
        }
        return map;
    }

    public static String getNewApi5(String url) {
        // Example: getNewApi5("logout") returns the newApi5 base with "logout" appended directly
        // after its trailing slash.
        return newApi5 + url;
    }

    public static String getOrderApi(String url) {
        // Same joining as getNewApi5, but on the order base; url is appended with no encoding or
        // slash handling.
        return order + url;
    }
}
