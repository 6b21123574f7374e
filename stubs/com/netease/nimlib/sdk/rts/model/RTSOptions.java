package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NIM SDK's RTSOptions (the SDK is not served). */
public class RTSOptions {
    public boolean recordAudioTun;

    public RTSOptions setRecordAudioTun(boolean record) {
        recordAudioTun = record;
        return this;
    }
}
