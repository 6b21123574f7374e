package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatChannelInfo (the SDK is not served). */
public class AVChatChannelInfo {
}
