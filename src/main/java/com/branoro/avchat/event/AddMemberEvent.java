/*
 * Carries the uid array picked on the member selection screen to whoever receives the event.
 */
package com.branoro.avchat.event;

/**
 * 选人页为会议选好的成员 uid。
 */
public class AddMemberEvent {
    private final String[] selects;

    public AddMemberEvent(String[] selects) {
        // Keeps the caller's array as given, and getSelects returns that same reference.
        this.selects = selects;
    }

    public String[] getSelects() {
        return selects;
    }
}
