package com.netease.nimlib.sdk.avchat.model;

/** Stand-in for the NIM SDK's AVChatCameraCapturer: the device's cameras, front first (the SDK is not served). */
public class AVChatCameraCapturer {
    private int camera;

    /**
     * Always true in this stub, whatever cameras the device has, unlike the SDK's method, which
     * reports the device's own cameras.
     */
    public static boolean hasMultipleCameras() {
        return true;
    }

    /** Turns to the other camera; returns the one now in use (0 front, 1 back). */
    public int switchCamera() {
        camera = 1 - camera;
        return camera;
    }
}
