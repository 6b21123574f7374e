/*
 * Holds one RTSData for passing as an event; the setter lets the wrapped value be replaced after
 * construction.
 */
package com.branoro.avchat.event;

import com.netease.nimlib.sdk.rts.model.RTSData;

public class RTSIncomingEvent {
    public RTSIncomingEvent(RTSData rtsData) {
        this.rtsData = rtsData;
    }

    public RTSData getRtsData() {
        return rtsData;
    }

    public void setRtsData(RTSData rtsData) {
        this.rtsData = rtsData;
    }

    private RTSData rtsData;
}
