/*
 * Groups the SDK's EventBus event types as nested classes, together with the Status enum that
 * LoginEvent carries.
 */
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
     * 日历显示的月份变了，date 为该月中的一天（yyyy-MM-dd）。
     */
    public static class DateEvent {
        private final String date;

        public DateEvent(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }
    }

    /**
     * 日历的标题，已排好版，原样显示。
     */
    public static class DateEvent2 {
        /**
         * EventBus delivers by class, so DateEvent2 reaches different subscribers than DateEvent
         * even though both hold one string.
         */
        private final String date;

        public DateEvent2(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }
    }

    /**
     * 应用列表或某个应用的状态（下载进度等）有变化。
     */
    public static class RefreshModuleEvent {
    }
}
