/*
 * Immutable event carrying a received audio/video meeting notice; MessageManager posts it on the
 * main thread.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 收到群里的音视频会议通知消息。
 */
public class AVChatGroupNoticeEvent {
    private final IMMessage noticeMessage;

    public AVChatGroupNoticeEvent(IMMessage noticeMessage) {
        this.noticeMessage = noticeMessage;
    }

    public IMMessage getNoticeMessage() {
        return noticeMessage;
    }
}
