/*
 * Turns connectivity-change broadcasts into ConnectionChangeEvent posts on the default EventBus,
 * and a nested singleton Observer listens for those events. On each event it pauses map downloads
 * and shows a dialog asking whether to resume or drop them. The receiver and Observer share no
 * fields; the bus is their only link. Observer needs attach with a FragmentActivity before any
 * dialog can appear, and onDestroy unregisters it and clears the singleton.
 */
package com.branoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.branoro.events.ConnectionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.util.SystemUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Last computed state: -1 no active network, 1 Wi-Fi, 0 mobile. It starts at 0 and keeps its
     * previous value when a network is active but neither Wi-Fi nor mobile reports connected, so
     * that event repeats the old state.
     */
    private int type;
    /**
     * Held per receiver instance, so each newly created receiver skips exactly one matching
     * broadcast.
     */
    private boolean first = true;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {

            // 这里忽略第一次的网络检查
            if (first) {
                first = false;
                return;
            }

            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo netInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // The active-network check runs first, so an existing Wi-Fi or mobile info object
            // cannot hide the no-connection case.
            if (connectMgr.getActiveNetworkInfo() == null) {// 没有网络连接
                type = -1;
            } else if (wifiInfo != null && wifiInfo.isConnected()) {// WIFI连接状态
                type = 1;
            } else if (netInfo != null && netInfo.isConnected()) {// 数据连接状态
                type = 0;
            }
            EventBus.getDefault().post(new ConnectionChangeEvent(type));
        }
    }

    public static class Observer {
        /**
         * Created lazily on the first getInstance call. The constructor registers with the bus, so
         * the instance receives events as soon as it exists, even before attach.
         */
        static Observer INSTANCE;

        public static Observer getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new Observer();
            }
            return INSTANCE;
        }

        private FragmentActivity context;
        private boolean isVisible;

        private Observer() {
            EventBus.getDefault().register(this);
        }

        /**
         * Clearing INSTANCE means the next getInstance builds and registers a fresh Observer,
         * which then needs attach again.
         */
        public void onDestroy() {
            context = null;
            EventBus.getDefault().unregister(this);
            INSTANCE = null;
        }

        public void attach(FragmentActivity context) {
            this.context = context;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final ConnectionChangeEvent event) {
            // Events that arrive before attach or after onDestroy are dropped without pausing
            // anything.
            if (context == null) {
                return;
            }
            if (SystemUtil.isCndRealty(context)) {
                return;
            }
            synchronized (this) {
                // This pause runs for every event that passes the checks above, even when no
                // dialog follows because none is pending or one is already showing.
                MapSDK.pauseDownloadTask();
                // isVisible keeps a second dialog from stacking on an open one. Only the dismiss
                // listener resets it.
                if (MapSDK.hasDownloadTask() && !isVisible) {
                    isVisible = true;
                    MapSDK.pauseDownloadTask();
                    McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(context)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setMessage(context.getString(com.branoro.connect.R.string.net_change_tips))
                            .setNegativeButton(com.branoro.im.sdk.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 用户选择取消不下载
                                    MapSDK.clearDownloadTask();
                                }
                            })
                            .setPositiveButton(com.branoro.im.sdk.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 继续下载
                                    MapSDK.resumeDownloadTask();
                                }
                            })
                            .create(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isVisible = false;
                        }
                    });
                    // With cancel disabled, the user must pick cancel, which clears the tasks, or
                    // OK, which resumes them; until then the downloads stay paused.
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(context.getSupportFragmentManager());
                }
            }
        }
    }
}
