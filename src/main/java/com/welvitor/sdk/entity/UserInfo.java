/*
 * Account record built two ways: from a locally saved name and password, or by parsing the login
 * response JSON in newUserInfoWithJson. toData then turns a subset of the parsed fields back into
 * a JSON string for the game. Other code can write the public fields uid, password, account,
 * phoneNum and status directly; the rest change only through setters or parsing.
 */
package com.welvitor.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {
    public String uid;
    public String password;
    public String account;
    public String phoneNum;
    public int status; // 本地账号表中的在线状态
    private String token;
    private String timestamp;
    private String uuid;
    private String idcardName;
    private String idcardNum;
    private String birthday;
    private int age;
    private String fmoney; // 钱包余额
    private String insider;

    public UserInfo() {
    }

    /**
     * 本地保存的账号：登录名存在 uid 中
     */
    public UserInfo(String name, String password) {
        this.uid = name;
        this.password = password;
    }

    /**
     * 解析登录返回的 data，没有 uid 时返回 null
     */
    public static UserInfo newUserInfoWithJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // optString gives "" for an absent key, so a response without uid is rejected here
            // before any other field is read.
            if (obj.optString("uid").length() == 0) {
                return null;
            }
            UserInfo info = new UserInfo();
            info.uid = obj.optString("uid");
            info.account = obj.optString("account");
            // Absent keys become "" rather than null, and a missing age becomes 0; several server
            // keys differ from the field names, e.g. "mobile" fills phoneNum and "num" fills
            // idcardNum.
            info.password = obj.optString("password");
            info.phoneNum = obj.optString("mobile");
            info.token = obj.optString("token");
            info.timestamp = obj.optString("timestamp");
            info.uuid = obj.optString("uuid");
            info.idcardName = obj.optString("name");
            info.idcardNum = obj.optString("num");
            info.birthday = obj.optString("birthday");
            info.age = obj.optInt("age");
            info.fmoney = obj.optString("fmoney");
            info.insider = obj.optString("insider");
            return info;
        } catch (Exception e) {
            // Any exception, malformed JSON included, also yields null, so callers cannot tell bad
            // text from a missing uid.
            return null;
        }
    }

    /**
     * 交给游戏的登录数据
     */
    public String toData() {
        JSONObject obj = new JSONObject();
        try {
            // With org.json, put with a null value drops the key, so a record from the
            // two-argument constructor, whose account and token are null, yields JSON without
            // those keys.
            obj.put("uid", uid);
            obj.put("account", account);
            obj.put("token", token);
            obj.put("timestamp", timestamp);
            obj.put("age", age);
            // The card number goes out under the key "id", not "num" as it came in.
            obj.put("id", idcardNum);
            obj.put("birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIdcardName() {
        return idcardName;
    }

    public void setIdcardName(String idcardName) {
        this.idcardName = idcardName;
    }

    public String getIdcardNum() {
        return idcardNum;
    }

    public void setIdcardNum(String idcardNum) {
        this.idcardNum = idcardNum;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getFmoney() {
        return fmoney;
    }

    public void setFmoney(String fmoney) {
        this.fmoney = fmoney;
    }

    public String getInsider() {
        return insider;
    }
}
