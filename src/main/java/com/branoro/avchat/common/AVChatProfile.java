/*
 * Keeps a process-wide in-call flag and opens the one-to-one call screen for incoming call data
 * after a 200 ms delay.
 */
package com.branoro.avchat.common;

import android.content.Context;
import android.os.Handler;

import com.branoro.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class AVChatProfile {
    private static AVChatProfile sInstance;

    public static AVChatProfile getInstance(){
        if (sInstance == null){
            sInstance = new AVChatProfile();
        }
        return sInstance;
    }

    private AVChatProfile(){}

    /**
     * The incoming-call observer sets this to true before it launches the screen.
     */
    private boolean isAVChatting = false;

    public boolean isAVChatting() {
        return isAVChatting;
    }

    public void setAVChatting(boolean avChatting) {
        isAVChatting = avChatting;
    }


    public void launchActivity(final Context context,final AVChatData data, final int source) {
       Runnable runnable = new Runnable() {
            @Override
            public void run() {
                    AVChatActivity.launch(context, data, "", 0);
            }
        };
        // new Handler() binds to the calling thread's Looper, so launchActivity must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(runnable,200);
    }

}
