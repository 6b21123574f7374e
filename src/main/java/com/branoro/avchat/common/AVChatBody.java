/*
 * Holds a call signalling message: an operation from the OPERATION_* constants, a chat type of
 * CHAT_TYPE_VIDEO or CHAT_TYPE_AUDIO, and a call-duration text. toString turns these fields into
 * JSON with Gson.
 */
package com.branoro.avchat.common;

import com.google.gson.Gson;

public class AVChatBody {

    public static final String OPERATION_START = "START";//开始
    public static final String OPERATION_HANGUP = "HANGUP";//挂断
    public static final String OPERATION_REFUSE = "REFUSE";//拒绝接听
    public static final String OPERATION_CANCEL = "CANCEL";//取消

    public static final int CHAT_TYPE_VIDEO = 1;
    public static final int CHAT_TYPE_AUDIO = 2;


    private String operation;//操作类型，取值见OPERATION_*

    private int chatType;//视频会话，音频回话

    /**
     * Free-form text; nothing here checks its format.
     */
    private String callDuration;

    public AVChatBody(String operation, int chatType, String callDuration) {
        this.operation = operation;
        this.chatType = chatType;
        this.callDuration = callDuration;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    @Override
    public String toString() {
        // Gson uses the field names as keys, so a body built with HANGUP, 2 and "01:05" gives
        // {"operation":"HANGUP","chatType":2,"callDuration":"01:05"}. With Gson's default
        // settings, null string fields are left out.
        return new Gson().toJson(this);
    }
}
