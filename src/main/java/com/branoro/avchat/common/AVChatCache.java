/*
 * Process-wide holder for the video-call login flag and the user's own call account, set and read
 * without synchronization. AVChatUI compares the account to choose the local preview over a remote
 * stream.
 */
package com.branoro.avchat.common;

/**
 * 云信登录状态与当前云信账号。
 */
public class AVChatCache {
    private static final AVChatCache sInstance = new AVChatCache();
    private boolean logined;
    private String account;

    public static AVChatCache instance() {
        return sInstance;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
