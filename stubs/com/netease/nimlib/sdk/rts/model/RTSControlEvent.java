package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NIM SDK's RTSControlEvent (the SDK is not served). */
public class RTSControlEvent {
}
