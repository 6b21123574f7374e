/*
 * Thin wrapper over android.util.Log that writes every message under one tag.
 */
package com.branoro.common.sdk.log;

import android.util.Log;

/**
 * 日志。
 */
public class MLog {
    private static final String TAG = "Connect";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", so logging still works.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String format, Object... args) {
        // The message is formatted before the call even when debug output is filtered. A format
        // that does not match args throws.
        Log.d(TAG, String.format(format, args));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        // Passing the throwable also logs its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }
}
