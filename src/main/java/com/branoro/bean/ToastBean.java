/*
 * Singleton that shows short toasts using the application context. Every call is posted to a
 * main-thread handler, so workers such as ChatBean's io thread can call it.
 */
package com.branoro.bean;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.branoro.commonui.CommonApplication;

/**
 * 全局提示，任意线程调用都在主线程显示。
 */
public class ToastBean {
    private static ToastBean sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ToastBean getInstance() {
        if (sInstance == null) {
            sInstance = new ToastBean();
        }
        return sInstance;
    }

    public void showToast(@StringRes int resId) {
        // The string resource is resolved on the calling thread; only the toast itself is posted.
        showToast(CommonApplication.getAppContext().getString(resId));
    }

    public void showToast(String text) {
        // The toast is posted even when the caller is already on the main thread, so it appears
        // after the current message finishes.
        mHandler.post(() -> Toast.makeText(CommonApplication.getAppContext(), text, Toast.LENGTH_SHORT).show());
    }
}
