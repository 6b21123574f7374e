/*
 * Read-only session entry for the session list, with the last message and a time for display or
 * ordering.
 */
package com.branoro.im.sdk.model;

/**
 * 会话：单聊的 uid 为对方，群聊的 uid 为当前用户；appkey 非空表示跨应用单聊。
 */
public class IMSession {
    private String sid;
    private String type;
    private String name;
    private String uid;
    private String appkey;
    /**
     * May be null when the reply gives no last message.
     */
    private IMMessage lastMessage;
    private long time;

    /**
     * Can be split or classified with SidManager.
     */
    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public long getTime() {
        return time;
    }
}
