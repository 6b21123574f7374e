package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

/** Stand-in for the NIM SDK's RTSOnlineAckEvent (another client of the same account answered) (the SDK is not served). */
public class RTSOnlineAckEvent {
    private final int clientType;
    private final RTSEventType event;

    public RTSOnlineAckEvent(int clientType, RTSEventType event) {
        this.clientType = clientType;
        this.event = event;
    }

    public int getClientType() {
        return clientType;
    }

    public RTSEventType getEvent() {
        return event;
    }
}
