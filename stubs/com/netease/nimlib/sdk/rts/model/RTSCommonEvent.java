package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NIM SDK's RTSCommonEvent (the peer closed the session) (the SDK is not served). */
public class RTSCommonEvent {
    private final String sessionId;

    public RTSCommonEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLocalSessionId() {
        return sessionId;
    }
}
