/*
 * Holds one order's fields as strings: pay type, role, amount, the game's order number, extension,
 * product, wallet flag and order type. Because everything is text, payAmount keeps whatever form
 * the setter was given, such as "6" or "6.00".
 */
package com.welvitor.sdk.entity;

/**
 * 订单信息
 */
public class OrderInfo {
    private String type; // 支付方式
    private String rolename;
    private String roleid;
    /**
     * Text here, while PayParams keeps the price as a double, so moving an amount between the two
     * needs a conversion.
     */
    private String payAmount;
    private String orderid; // CP订单号
    private String ext;
    /**
     * productid and productname have setters but no getters in this class.
     */
    private String productid;
    private String productname;
    private String useFmoney; // "0" 不可用余额支付
    private String orderType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getUseFmoney() {
        return useFmoney;
    }

    public void setUseFmoney(String useFmoney) {
        this.useFmoney = useFmoney;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
