/*
 * Lists the six one-to-one call states and groups them into audio and video modes with two static
 * checks.
 */
package com.branoro.avchat.constant;

/**
 * 一对一通话的状态：呼出中、来电中、通话中（音频或视频）。
 */
public enum CallStateEnum {
    OUTGOING_AUDIO_CALLING, INCOMING_AUDIO_CALLING, AUDIO,
    OUTGOING_VIDEO_CALLING, INCOMING_VIDEO_CALLING, VIDEO;

    public static boolean isAudioMode(CallStateEnum state) {
        // A null state matches none of the constants, so both isAudioMode and isVideoMode return
        // false for it.
        return state == OUTGOING_AUDIO_CALLING || state == INCOMING_AUDIO_CALLING || state == AUDIO;
    }

    public static boolean isVideoMode(CallStateEnum state) {
        return state == OUTGOING_VIDEO_CALLING || state == INCOMING_VIDEO_CALLING || state == VIDEO;
    }
}
