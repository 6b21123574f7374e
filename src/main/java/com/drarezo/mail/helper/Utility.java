/*
 * Static helpers; hasConnectivity treats a missing ConnectivityManager or no active network as
 * offline and otherwise returns whether that network is connected.
 */
package com.drarezo.mail.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 杂项工具。
 */
public class Utility {

    public static boolean hasConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
