/*
 * Sends one form-encoded POST on the calling thread, blocking until the response is read, and
 * returns the body text. Callers such as NormalThread run it off the main thread. serverUrl may
 * first rewrite the URL from a system property.
 */
package com.welvitor.sdk.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
    public static String procuctid = ""; // 包id
    public static String retailer = ""; // 渠道id

    /**
     * 表单 POST（UTF-8），返回响应内容。系统属性 qmsdk.server 设置时，DataInterface 的两个域名
     * 指向该地址下的 /game/ 与 /order/。
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are left out entirely rather than sent as empty.
                if (entry.getValue() == null) {
                    continue;
                }
                // The separator goes only between pairs; with null or empty params an empty body
                // is still posted.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        try {
            // Connecting and reading each time out after 15 seconds, and the timeout reaches the
            // caller as an exception.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status but 200 becomes an IOException such as "HTTP 500", and the response body
            // is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception path.
            conn.disconnect();
        }
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("qmsdk.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // Prefix rewrite: with the property set to S, newApi5 + "user/login" becomes S +
        // "/game/user/login"; URLs that match neither prefix pass through unchanged.
        if (url.startsWith(DataInterface.newApi5)) {
            return server + "/game/" + url.substring(DataInterface.newApi5.length());
        }
        if (url.startsWith(DataInterface.order)) {
            return server + "/order/" + url.substring(DataInterface.order.length());
        }
        return url;
    }

    // Called once at exit with its result unused; it decodes nothing.
    public static String decode() {
        return "";
    }
}
