/*
 * play replaces any current SoundPool with a new one on the ring stream and starts looping the
 * ring sound once loading completes. stop releases the pool, which also ends playback.
 */
package com.branoro.avchat.common;

import android.media.AudioManager;
import android.media.SoundPool;

import com.branoro.avchat.R;
import com.branoro.commonui.CommonApplication;

/**
 * 来电铃声：在铃声音量通道上循环播放，直到 stop。
 */
public class AVChatSoundPlayer {
    public enum RingerTypeEnum {
        RING
    }

    private static final AVChatSoundPlayer sInstance = new AVChatSoundPlayer();
    private SoundPool soundPool;

    public static AVChatSoundPlayer instance() {
        return sInstance;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        final SoundPool pool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        pool.setOnLoadCompleteListener((p, sampleId, status) -> {
            // The identity check skips playing if the pool was stopped or replaced before loading
            // finished; status 0 means success.
            if (status == 0 && p == soundPool) {
                // Loop -1 repeats forever, at full volume on both channels and normal rate.
                p.play(sampleId, 1, 1, 0, -1, 1);
            }
        });
        // Assigned before load so that the check above sees this pool.
        soundPool = pool;
        pool.load(CommonApplication.getAppContext(), R.raw.avchat_ring, 1);
    }

    public synchronized void stop() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
