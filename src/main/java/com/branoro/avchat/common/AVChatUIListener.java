/*
 * Actions a call screen's controls ask of their host: audio, camera, recording, document and
 * whiteboard, heartbeat, leaving, answering, minimizing and switching between audio and video.
 */
package com.branoro.avchat.common;

public interface AVChatUIListener {
    
    void toggleMute();

    void toggleSpeaker(boolean enable);
    
    void toggleRecord();

    void switchCamera();

    void closeCamera();

    void openDoc();

    void toggleWhiteBoard();

    void postHeartbeat(int seconds);

    void quitRoom();

    void onHangUp();//挂断

    void onRefuse();//拒绝

    void onReceive();//接受呼叫

    void onMinimize(long base);//最小化

    void audioSwitchVideo();//音频切视频

    void videoSwitchAudio();//视频切音频
}
