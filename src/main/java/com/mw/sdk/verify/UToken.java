/*
 * Holds the fields of a login token result and turns them into a JSON string. Every string field
 * starts as an empty string, and suc starts false whichever constructor is used, so a fresh object
 * reports failure until setSuc(true) is called. toJson writes token, timestamp, open_id,
 * channel_user_id, channel_user_name and sign, while toString shows all eight fields.
 */
package com.mw.sdk.verify;

import org.json.JSONException;
import org.json.JSONObject;

public class UToken {

    /**
     * 参数校验是否成功。true:成功;反之失败
     */
    private boolean suc;

    /**
     * The empty-string defaults mean toJson writes "" for any field that was never assigned.
     */
    private String token = "";

    private String timestamp = "";

    private String open_id = "";

    private String channel_user_id = "";

    private String channel_user_name = "";

    /**
     * Appears only in toString and its getter; toJson does not write it.
     */
    private String real_name_info = "";

    private String sign = "";


    /**
     * Leaves every string field empty; the explicit false matches the field default.
     */
    public UToken() {
        this.suc = false;
    }

    /**
     * Does not touch suc, real_name_info or sign, so these keep false and empty strings until
     * their setters run.
     */
    public UToken(String token, String timestamp, String open_id, String channel_user_id, String channel_user_name) {
        super();
        this.token = token;
        this.timestamp = timestamp;
        this.open_id = open_id;
        this.channel_user_id = channel_user_id;
        this.channel_user_name = channel_user_name;
    }


    /**
     * 转换成JSON格式数据
     */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("token", this.token);
            o.put("timestamp", this.timestamp);
            o.put("open_id", this.open_id);
            o.put("channel_user_id", this.channel_user_id);
            o.put("channel_user_name", this.channel_user_name);
            o.put("sign", this.sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    @Override
    public String toString() {
        return "UToken{" +
                "suc=" + suc +
                ", token='" + token + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", open_id='" + open_id + '\'' +
                ", channel_user_id='" + channel_user_id + '\'' +
                ", channel_user_name='" + channel_user_name + '\'' +
                ", real_name_info='" + real_name_info + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    public String getReal_name_info() {
        return real_name_info;
    }

    public void setReal_name_info(String real_name_info) {
        this.real_name_info = real_name_info;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getChannel_user_id() {
        return channel_user_id;
    }

    public void setChannel_user_id(String channel_user_id) {
        this.channel_user_id = channel_user_id;
    }

    public String getChannel_user_name() {
        return channel_user_name;
    }

    public void setChannel_user_name(String channel_user_name) {
        this.channel_user_name = channel_user_name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


}
