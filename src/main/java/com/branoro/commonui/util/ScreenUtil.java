/*
 * Reads the display height in pixels from the context's resources, which follows the current
 * orientation.
 */
package com.branoro.commonui.util;

import android.content.Context;

/**
 * 屏幕尺寸工具。
 */
public class ScreenUtil {

    /** 屏幕高度（像素）。 */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
