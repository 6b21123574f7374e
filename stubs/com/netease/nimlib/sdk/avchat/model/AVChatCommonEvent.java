package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatCommonEvent (the peer hung up) (the SDK is not served). */
public class AVChatCommonEvent {
    private final long chatId;
    private final String account;

    public AVChatCommonEvent(long chatId, String account) {
        this.chatId = chatId;
        this.account = account;
    }

    public long getChatId() {
        return chatId;
    }

    public String getAccount() {
        return account;
    }
}
