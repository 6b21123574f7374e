package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Stand-in for the NIM SDK's AVChatSurfaceViewRenderer: the surface a video is drawn on (no media here) (the SDK is not served). */
public class AVChatSurfaceViewRenderer extends SurfaceView {
    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
    }

    public AVChatSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
