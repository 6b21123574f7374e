package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatNotifyOption: what the call carries to the callee (the SDK is not served). */
public class AVChatNotifyOption {
    public String extendMessage;
}
