/*
 * Plain mutable holder for a game role's details, filled through setters and read through getters.
 * No constructor sets anything, so each field stays null until its setter runs. Every value,
 * including level, coin and creation time, is kept as a string exactly as passed, with no parsing,
 * checking or trimming, so callers decide the format.
 */
package com.welvitor.sdk.entity;

/**
 * 角色信息
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    /**
     * Stored as text rather than a number, so "10" and "010" stay different values and nothing
     * here orders or compares levels.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String zoneId;
    private String zoneName;
    private String reincarnation;
    /**
     * Kept as whatever string the caller supplies; no time format or unit is imposed here.
     */
    private String roleCreatedTime;
    private String coin;
    private String source;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getRoleCreatedTime() {
        return roleCreatedTime;
    }

    public void setRoleCreatedTime(String roleCreatedTime) {
        this.roleCreatedTime = roleCreatedTime;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
