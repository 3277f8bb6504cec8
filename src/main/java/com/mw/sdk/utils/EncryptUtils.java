/*
 * Hashes strings to lowercase hex digests and builds an uppercase MD5 request signature from a
 * parameter map; md5 and sha both go through hashString and toHexString.
 */
package com.mw.sdk.utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EncryptUtils {
    public static String md5(String str) {
        return hashString(str, "md5");
    }

    public static String sha(String str) {
        return hashString(str, "sha");
    }

    private static String hashString(String str, String type) {
        String hashString = null;
        // Null, empty or whitespace-only input returns null, as does any digest or encoding
        // failure below.
        if (str == null || str.trim().length() == 0) {
            return hashString;
        }
        if (type == null || type.trim().length() == 0) {
            type = "MD5";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(type);
            md.reset();
            md.update(str.getBytes("UTF-8"));
            byte[] digest = md.digest();
            return toHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return hashString;
        }
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder hexStringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Or-ing 0x100 forces three hex digits, so substring(1, 3) keeps two with a leading
            // zero: byte 0x0A gives "10a", then "0a".
            hexStringBuilder.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1, 3));
        }

        return hexStringBuilder.toString();
    }

    /**
     * Sorts the keys, joins them as key=value pairs with "&", wraps the result in secret on both
     * sides and uppercases its MD5. For example, {b=2, a=1} with secret S hashes "Sa=1&b=2S". The
     * map must be non-empty, since deleteCharAt(-1) throws.
     */
    public static String generateSign(Map<String, String> params, String secret) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);

        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);

            query.append(key).append("=").append(value).append("&");
        }

        query.deleteCharAt(query.length() - 1);
        String path = secret + query.toString() + secret;

        return md5(path).toUpperCase();
    }
}
