/*
 * Carries one purchase request from the game into MWPlatform.pay, which hands it to QumengSDK. The
 * game fills it through setters. The getters expose extension, price, product id and name, role id
 * and name, the game's order number and the order type.
 */
package com.mw.sdk;

/**
 * What the game pays for. The order number is the game's own (setCpOrderID / getOrderID).
 */
public class PayParams {

    private int buyNum;
    private int coinNum;
    private String extension;
    /**
     * Held as a double, so an amount like 6 becomes "6.0" through String.valueOf; any text form of
     * the price depends on how it is formatted.
     */
    private double price;
    private String productId;
    private int ratio;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vip;
    private String cpOrderID;
    private String orderType;

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Returns cpOrderID: the only order number this object holds is the game's own, set through
     * setCpOrderID.
     */
    public String getOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    /**
     * Nothing sets it, so it is null and the order is sent with its default type.
     */
    public String getOrderType() {
        return orderType;
    }
}
