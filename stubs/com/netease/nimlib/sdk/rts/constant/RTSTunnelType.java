package com.netease.nimlib.sdk.rts.constant;

/** Stand-in for the NIM SDK's RTSTunnelType (the SDK is not served). */
public enum RTSTunnelType {
    DATA, AUDIO
}
