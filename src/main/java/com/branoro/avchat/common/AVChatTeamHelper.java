/*
 * Process-wide flag for whether a multi-party call is active; only a setter is exposed here.
 */
package com.branoro.avchat.common;

/**
 * 是否正在多人音视频会议中。
 */
public class AVChatTeamHelper {
    private static final AVChatTeamHelper sInstance = new AVChatTeamHelper();
    private boolean teamAVChatting;

    public static AVChatTeamHelper getInstance() {
        return sInstance;
    }

    public void setTeamAVChatting(boolean teamAVChatting) {
        this.teamAVChatting = teamAVChatting;
    }
}
