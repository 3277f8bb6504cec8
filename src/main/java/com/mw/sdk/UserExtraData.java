/*
 * Carries the role snapshot that the game reports through MWPlatform.submitExtraData to the user
 * plug-in's submitExtraData. dataType picks the kind of event. The role, server, time and money
 * fields describe the role at that moment. roleLevel is a string, so comparing levels as numbers
 * needs parsing first.
 */
package com.mw.sdk;

/**
 * Role data the game reports. Data type 2 is a new role, 4 a level-up.
 */
public class UserExtraData {

    /**
     * A plain int. 2 and 4 are the values the class comment names; this class accepts any other
     * value without a check.
     */
    private int dataType;
    private String roleID;
    private String lineID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    /**
     * Both times are longs. roleLevelUpTime has a setter but no getter in this class.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;
    private int moneyNum;
    private String vip;
    private String reincarnation;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getLineID() {
        return lineID;
    }

    public void setLineID(String lineID) {
        this.lineID = lineID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }
}
