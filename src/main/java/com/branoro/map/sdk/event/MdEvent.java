package com.branoro.map.sdk.event;

/**
 * 平台 SDK 的 EventBus 事件。
 */
public class MdEvent {

    public enum Status {
        Success,
        Failed
    }

    /**
     * 应用列表或某个应用的状态（下载进度等）有变化。
     */
    public static class RefreshModuleEvent {
    }
}
