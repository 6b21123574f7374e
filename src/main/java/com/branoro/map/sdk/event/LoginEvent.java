/*
 * Carries the login status posted on the default EventBus after a successful MapSDK login.
 */
package com.branoro.map.sdk.event;

/**
 * 平台登录的结果，登录成功时由 MapSDK 发出。
 */
public class LoginEvent {
    private final MdEvent.Status status;

    public LoginEvent(MdEvent.Status status) {
        this.status = status;
    }

    public MdEvent.Status getStatus() {
        return status;
    }
}
