/*
 * Holds a single public name string with no behaviour of its own.
 */
package com.welvitor.sdk.kefu;

/**
 * 评价原因选项
 */
public class Option {
    public String name;
}
