package com.branoro.map.sdk.event;

/**
 * 平台 SDK 的 EventBus 事件。
 */
public class MdEvent {

    public enum Status {
        Success,
        Failed
    }
}
