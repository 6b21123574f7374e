package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatVideoCapturerFactory (the SDK is not served). */
public class AVChatVideoCapturerFactory {
    public static AVChatCameraCapturer createCameraCapturer() {
        return new AVChatCameraCapturer();
    }
}
