package com.netease.nimlib.sdk.rts.constant;

/** Stand-in for the NIM SDK's RTSTimeOutEvent (the SDK is not served; this stand-in never times out). */
public enum RTSTimeOutEvent {
    OUTGOING_TIMEOUT, INCOMING_TIMEOUT
}
