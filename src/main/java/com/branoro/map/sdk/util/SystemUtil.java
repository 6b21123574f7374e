/*
 * Static helpers that check whether the active network is Wi-Fi and read a boolean flag from
 * resources.
 */
package com.branoro.map.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.connect.R;

/**
 * 系统与版本相关的判断。
 */
public class SystemUtil {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not on Wi-Fi, and so
        // does a connected mobile network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否为 CndRealty 版本（由资源 is_cnd_realty 决定）。
     */
    public static boolean isCndRealty(Context context) {
        // The value comes from a bool resource, so it can differ by build variant or resource
        // qualifier.
        return context.getResources().getBoolean(R.bool.is_cnd_realty);
    }
}
