/*
 * Immutable event carrying the message the server returned; sendSync posts it on the sending
 * worker thread.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 消息已发到服务端。
 */
public class MessageSentEvent {
    private final IMMessage message;

    public MessageSentEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
