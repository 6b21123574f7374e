/*
 * Carries only an int telling whether to return to a one-to-one call or a multi-person meeting.
 */
package com.branoro.avchat.event;

/**
 * 回到正在进行的通话：from 0 为单人通话，其余为多人会议。
 */
public class StartAVChatEvent {
    private final int from;

    public StartAVChatEvent(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
