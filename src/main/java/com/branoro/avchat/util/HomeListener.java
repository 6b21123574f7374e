/*
 * Reports Home presses by listening for the system's close-system-dialogs broadcast and reading
 * its reason extra. startWatch registers the receiver and stopWatch unregisters it, so the two
 * calls must be paired on the same Context.
 */
package com.branoro.avchat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键（系统关闭对话框的广播，reason 为 homekey / recentapps）。
 */
public class HomeListener {
    private final Context context;
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeListener(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Broadcasts without a reason extra, or sent before a listener is set, are
                // ignored. The listener is read when each broadcast arrives, so it can be set
                // after startWatch.
                String reason = intent.getStringExtra("reason");
                if (listener == null || reason == null) {
                    return;
                }
                // "homekey" is treated as a short press and "recentapps" as a long press; any
                // other reason is ignored.
                if (reason.equals("homekey")) {
                    listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    listener.onHomeLongPressed();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the reference makes a second stopWatch do nothing, instead of unregistering
            // twice, which would throw.
            receiver = null;
        }
    }
}
