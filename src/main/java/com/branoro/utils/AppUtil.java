/*
 * App-wide helper that places a phone call directly, or shows a toast when the number is null or
 * empty.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.connect.R;

/**
 * 应用级小工具。
 */
public class AppUtil {

    /** 拨打电话（需已有 CALL_PHONE 权限）；号码为空时提示。 */
    public static void doCallAction(String phone, Context context) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, R.string.chat_no_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_CALL dials without showing the dialer; NEW_TASK lets a non-Activity context start
        // it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
