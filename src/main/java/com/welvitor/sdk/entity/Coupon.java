/*
 * Holds one coupon's fields, all as strings, including the discount price and the full_price
 * threshold for using it. Amounts stay as text, so they must be parsed before any comparison.
 */
package com.welvitor.sdk.entity;

/**
 * 优惠券
 */
public class Coupon {
    private String coupon_temp_id;
    private String coupon_id;
    private String user_id;
    /**
     * As text, "5" and "5.00" are different strings even though the amounts are equal.
     */
    private String price; // 优惠金额
    private String full_price; // 满多少可用
    /**
     * Also text; this class puts no rule on the values it may hold.
     */
    private String is_use;

    public void setCoupon_temp_id(String coupon_temp_id) {
        this.coupon_temp_id = coupon_temp_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFull_price() {
        return full_price;
    }

    public void setFull_price(String full_price) {
        this.full_price = full_price;
    }

    public String getIs_use() {
        return is_use;
    }

    public void setIs_use(String is_use) {
        this.is_use = is_use;
    }
}
