/*
 * Plain mutable record of one conference member's cell. type, teamId and account form the adapter
 * key, so they must stay fixed while the item is listed.
 */
package com.branoro.avchat.common;

/**
 * 会议宫格中的一格（一个成员）。state：0 等待接听，1 通话中，2 未接通，3 已离开。
 */
public class AVChatTeamItem {
    public int type;
    public String teamId;
    public String account;
    public int state;
    public int volume;
    public boolean videoLive;
    public boolean isMuted;
    /** 白板打开时隐藏画面 */
    public boolean needGone;

    public AVChatTeamItem(int type, String teamId, String account, boolean isMuted) {
        this.type = type;
        this.teamId = teamId;
        this.account = account;
        this.isMuted = isMuted;
    }
}
