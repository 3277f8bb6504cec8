/*
 * Splits the raw payment string on ";" and keeps only the text inside resultStatus={...}; for
 * example "resultStatus={abc};memo={}" yields "abc", and null input leaves the status null.
 */
package com.welvitor.sdk.entity;

/**
 * 支付宝支付结果，格式为 resultStatus={…};memo={…};result={…}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus={") && item.endsWith("}")) {
                resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
