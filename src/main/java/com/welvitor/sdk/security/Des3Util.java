/*
 * Symmetric helpers that share one key-derivation step in cipher(). On any failure, such as a
 * wrong key, corrupt Base64 or a null argument, both log the exception and return null instead of
 * throwing.
 */
package com.welvitor.sdk.security;

import android.util.Base64;

import com.welvitor.sdk.utils.LogUtil;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，密文为 Base64 文本
 */
public class Des3Util {
    private static final String TAG = "Des3Util";

    public static String encrypt(String text, String key) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line, and decrypt reads it with the same flag.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    public static String decrypt(String text, String key) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /**
     * The key is counted in UTF-8 bytes, not characters, so multi-byte characters fill the 24
     * bytes sooner.
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        // 密钥文本的字节补零或截断到 24 字节
        byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 24);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
        return cipher;
    }
}
