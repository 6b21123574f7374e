package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatParameters (the keys the app sets) (the SDK is not served). */
public class AVChatParameters {
    public static final Key<Integer> KEY_SESSION_MULTI_MODE_USER_ROLE = new Key<>("session_multi_mode_user_role");
    public static final Key<Boolean> KEY_AUDIO_REPORT_SPEAKER = new Key<>("audio_report_speaker");
    public static final Key<Integer> KEY_VIDEO_FIXED_CROP_RATIO = new Key<>("video_fixed_crop_ratio");

    public static class Key<T> {
        public final String name;

        Key(String name) {
            this.name = name;
        }
    }
}
