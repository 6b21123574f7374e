package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatCalleeAckEvent (the callee agreed or refused) (the SDK is not served). */
public class AVChatCalleeAckEvent extends AVChatCommonEvent {
    private final boolean agree;

    public AVChatCalleeAckEvent(long chatId, String account, boolean agree) {
        super(chatId, account);
        this.agree = agree;
    }

    public boolean isAgree() {
        return agree;
    }
}
