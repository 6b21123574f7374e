package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatData (the SDK is not served). */
public class AVChatData {
    private final long chatId;
    private final long timeTag;
    private final String extra;
    private String account;
    private com.netease.nimlib.sdk.avchat.constant.AVChatType chatType;

    public AVChatData(long chatId, long timeTag, String extra) {
        this.chatId = chatId;
        this.timeTag = timeTag;
        this.extra = extra;
    }

    /** A one-to-one call with the peer's account. */
    public AVChatData(long chatId, String account, com.netease.nimlib.sdk.avchat.constant.AVChatType chatType, String extra) {
        this(chatId, System.currentTimeMillis(), extra);
        this.account = account;
        this.chatType = chatType;
    }

    public String getAccount() {
        return account;
    }

    public com.netease.nimlib.sdk.avchat.constant.AVChatType getChatType() {
        return chatType;
    }

    public long getChatId() {
        return chatId;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getExtra() {
        return extra;
    }
}
