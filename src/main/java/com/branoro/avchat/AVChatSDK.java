/*
 * Reads the audio/video server base URL and the account suffix from string resources through the
 * application context. AVChatUI strips the suffix to turn an account back into a uid.
 */
package com.branoro.avchat;

import com.branoro.commonui.CommonApplication;

/**
 * 音视频模块的配置：服务端地址与网易云信账号后缀（云信账号 = uid + 后缀）。
 */
public class AVChatSDK {

    public static String getAvChatBaseUrl() {
        return CommonApplication.getAppContext().getString(R.string.av_chat_base_url);
    }

    public static String getAvChatAccountSuffix() {
        return CommonApplication.getAppContext().getString(R.string.av_chat_account_suffix);
    }
}
