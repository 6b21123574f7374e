package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NIM SDK's RTSNotifyOption (the SDK is not served). */
public class RTSNotifyOption {
}
