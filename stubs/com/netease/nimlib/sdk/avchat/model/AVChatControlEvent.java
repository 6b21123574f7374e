package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatControlEvent (the SDK is not served). */
public class AVChatControlEvent {
    private final String account;
    private final byte command;

    public AVChatControlEvent(String account, byte command) {
        this.account = account;
        this.command = command;
    }

    public String getAccount() {
        return account;
    }

    public byte getControlCommand() {
        return command;
    }
}
