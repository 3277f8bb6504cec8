/*
 * Holds the game's app id and key, given at construction, plus a channel and game id that are set
 * afterwards.
 */
package com.welvitor.sdk.entity;

/**
 * CP（游戏方）信息
 */
public class CPInfo {
    private String appId;
    private String appKey;
    private String channel;
    private String gameId;

    /**
     * channel and gameId stay null until their setters run.
     */
    public CPInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Replaces the key given to the constructor. appId has no setter, so it keeps its constructed
     * value.
     */
    public void setKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
