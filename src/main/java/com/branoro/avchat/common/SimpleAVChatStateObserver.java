/*
 * Gives AVChatStateObserver a do-nothing body for each of its five callbacks, so a listener can
 * extend this class and override only the events it needs.
 */
package com.branoro.avchat.common;

import com.netease.nimlib.sdk.avchat.AVChatStateObserver;

import java.util.Map;

/**
 * AVChatStateObserver 的空实现，按需覆写。
 */
public class SimpleAVChatStateObserver implements AVChatStateObserver {
    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
    }

    @Override
    public void onUserJoined(String account) {
    }

    @Override
    public void onUserLeave(String account, int event) {
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
    }

    @Override
    public void onDeviceEvent(int code, String desc) {
    }
}
