package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the NIM SDK's AVChatType (the SDK is not served). */
public enum AVChatType {
    AUDIO, VIDEO
}
