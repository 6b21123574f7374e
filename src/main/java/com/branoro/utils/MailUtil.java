package com.branoro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.branoro.map.sdk.MapSDK;

/**
 * 内置邮箱。
 */
public class MailUtil {
    public static final String MAIL_ACTIVITY = "com.drarezo.mail.activity.MessageList";

    /** 打开当前用户邮箱的收件箱 */
    public static void openMail(Context context) {
        Intent intent = new Intent().setClassName(context, MAIL_ACTIVITY)
                .putExtra("account", MapSDK.getCurrentUser().getEmail());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
