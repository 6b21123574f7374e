/*
 * Message as returned by the IM server; fields are only filled from the reply and read through
 * getters. type chooses how body is read. time is the value the receive loop uses as its cursor.
 * isSender compares the sender with the logged-in uid.
 */
package com.branoro.im.sdk.model;

import com.branoro.map.sdk.MapSDK;

/**
 * 一条 IM 消息。body 随 type 而定：text 为文字，其余为 JSON（见 ChatBean）。
 */
public class IMMessage {
    /**
     * Type constants are compared with equals against getType.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_LOCATION = "location";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    /** 红包，body 为 {"id","type","message"}。 */
    public static final String TYPE_LUCKY_MONEY = "luckymoney";
    /** 音视频会议通知，body 为 {roomId, roomType, operation, targetUserIds, whiteboardId} */
    public static final String TYPE_AVCHAT_NOTICE = "avchat_notice";

    private String mid;
    private String sid;
    private String fid;
    private String toUid;
    private String type;
    private String body;
    /**
     * The receive loop keeps the largest value seen and asks only for later ones.
     */
    private long time;

    public String getMid() {
        return mid;
    }

    public String getSId() {
        return sid;
    }

    /** 发送者 uid。 */
    public String getFId() {
        return fid;
    }

    public String getToUid() {
        return toUid;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }

    /** 是否当前用户发出。 */
    public boolean isSender() {
        // Always false when the sender id is missing.
        return fid != null && fid.equals(MapSDK.getUid());
    }
}
