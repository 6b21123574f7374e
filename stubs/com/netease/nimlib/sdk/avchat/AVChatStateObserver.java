package com.netease.nimlib.sdk.avchat;

import java.util.Map;

/** Stand-in for the NIM SDK's AVChatStateObserver (the events this stand-in reports) (the SDK is not served). */
public interface AVChatStateObserver {
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onDeviceEvent(int code, String desc);
}
