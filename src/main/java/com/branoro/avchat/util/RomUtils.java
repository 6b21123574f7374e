/*
 * Reports whether the app may draw overlay windows. Below Android M there is no runtime check, so
 * it always answers true there.
 */
package com.branoro.avchat.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限。
 */
public class RomUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
