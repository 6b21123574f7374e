/*
 * Encrypts text with AlgorithmUtil.aesEncrypt under a fixed key constant and passes on any
 * exception it throws.
 */
package com.branoro.utils;

import com.branoro.common.sdk.util.AlgorithmUtil;

/**
 * 交给白名单第三方 App 的登录信息的加密。
 */
public class McEncryptor {
    private static final String KEY = "connect.drarezo.data";

    public static String encrypt(String text) throws Exception {
        return AlgorithmUtil.aesEncrypt(text, KEY);
    }
}
