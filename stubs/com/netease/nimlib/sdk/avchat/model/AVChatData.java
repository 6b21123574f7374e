package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatData (the SDK is not served). */
public class AVChatData {
    private final long chatId;
    private final long timeTag;
    private final String extra;

    public AVChatData(long chatId, long timeTag, String extra) {
        this.chatId = chatId;
        this.timeTag = timeTag;
        this.extra = extra;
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
