package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the NIM SDK's AVChatControlCommand (the commands sent in a channel or a one-to-one call) (the SDK is not served). */
public class AVChatControlCommand {
    public static final byte SWITCH_AUDIO_TO_VIDEO = 5;
    public static final byte NOTIFY_VIDEO_ON = 9;
    public static final byte NOTIFY_VIDEO_OFF = 10;
}
