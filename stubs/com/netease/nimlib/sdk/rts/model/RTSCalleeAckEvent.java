package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

/** Stand-in for the NIM SDK's RTSCalleeAckEvent (the callee's answer to a session) (the SDK is not served). */
public class RTSCalleeAckEvent {
    private final RTSEventType event;
    private final boolean tunReady;

    public RTSCalleeAckEvent(RTSEventType event, boolean tunReady) {
        this.event = event;
        this.tunReady = tunReady;
    }

    public RTSEventType getEvent() {
        return event;
    }

    public boolean isTunReady() {
        return tunReady;
    }
}
