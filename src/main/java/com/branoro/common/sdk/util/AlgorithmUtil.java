/*
 * Symmetric string encryption. The key string is hashed with MD5 into a 16-byte AES key, the UTF-8
 * text is encrypted, and the bytes are returned as single-line Base64. Decryption reverses each
 * step using the same key derivation. MdCipher applies this with a fixed key and turns checked
 * failures into unchecked ones.
 */
package com.branoro.common.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具。
 */
public class AlgorithmUtil {

    /** AES 加密（密钥取 key 的 MD5），结果为 Base64；同一明文得同一密文 */
    public static String aesEncrypt(String text, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String aesDecrypt(String text, String key) throws Exception {
        // A wrong key or damaged input usually fails in doFinal with a padding error rather than
        // returning garbage.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 always yields 16 bytes, so any key string becomes an AES-128 key.
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }

    /**
     * 本地保存的密码等敏感信息的加解密。
     */
    public static class MdCipher {
        private static final String KEY = "connect.md.cipher";

        public static String encryptString(String text) {
            try {
                return aesEncrypt(text, KEY);
            } catch (Exception e) {
                // Callers see only IllegalArgumentException, with the original exception attached
                // as the cause.
                throw new IllegalArgumentException(e);
            }
        }

        public static String decryptString(String text) {
            try {
                return aesDecrypt(text, KEY);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
