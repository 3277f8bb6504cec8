/*
 * Holds an announcement text and an int closeApp, both public fields set and read directly.
 */
package com.welvitor.sdk.entity;

/**
 * 公告
 */
public class Notice {
    public String announcement;
    public int closeApp;
}
