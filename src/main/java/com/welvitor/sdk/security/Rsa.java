/*
 * Encrypts a byte array with an X.509 public key given as Base64, and renders bytes as lowercase
 * hex.
 */
package com.welvitor.sdk.security;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding）
 */
public class Rsa {

    /**
     * @param publicKey Base64 文本的 X.509 公钥
     */
    public static byte[] pubencode(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // This is one doFinal call, so with PKCS#1 padding the data must fit in the key size minus
        // 11 bytes, e.g. 245 bytes for a 2048-bit key, or it throws.
        return cipher.doFinal(data);
    }

    public static String encodeHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff stops sign extension, so byte -1 becomes "ff".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
