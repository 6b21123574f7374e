/*
 * Builds a non-cancelable ProgressDialog with the given message and returns it without showing it,
 * despite the method name.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 加载中对话框（由调用方 show / dismiss）。
 */
public class DialogUtil {

    public static Dialog showDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // The back key cannot close it; only dismiss does.
        dialog.setCancelable(false);
        return dialog;
    }
}
