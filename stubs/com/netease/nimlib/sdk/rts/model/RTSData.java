package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NIM SDK's RTSData (the SDK is not served). */
public class RTSData {
    private final String localSessionId;

    public RTSData(String localSessionId) {
        this.localSessionId = localSessionId;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }
}
