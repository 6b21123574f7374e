package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): keeps the app key, options and
 * user the app gives it and opens its service screen ({@link ServiceMessageActivity}). No server;
 * it shows no images, so the image loader is taken and not used.
 */
public class Unicorn {
    private static String sAppKey;
    private static YSFOptions sOptions;
    private static YSFUserInfo sUserInfo;

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            return false;
        }
        sAppKey = appKey;
        sOptions = options != null ? options : new YSFOptions();
        return true;
    }

    public static boolean isInit() {
        return sAppKey != null;
    }

    /** The user the service sees; null logs the user out of the service. */
    public static boolean setUserInfo(YSFUserInfo userInfo) {
        if (!isInit()) {
            return false;
        }
        sUserInfo = userInfo;
        return true;
    }

    public static YSFUserInfo getUserInfo() {
        return sUserInfo;
    }

    public static YSFOptions getOptions() {
        return sOptions;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (!isInit() || context == null) {
            return;
        }
        Intent intent = new Intent(context, ServiceMessageActivity.class)
                .putExtra(ServiceMessageActivity.EXTRA_TITLE, title)
                .putExtra(ServiceMessageActivity.EXTRA_SOURCE_URI, source == null ? null : source.sourceUri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
