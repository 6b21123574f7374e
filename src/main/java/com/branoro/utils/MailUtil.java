/*
 * Fetches the current user's mail settings from the platform, writes them into the mail module's
 * account for that address, then opens its message list. The request runs on an io thread, and the
 * account update and navigation run on the main thread. A failed Result shows the server message,
 * while a network error shows a fixed failure toast.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;

import com.branoro.bean.ToastBean;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.drarezo.http.result.Result;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.activity.MessageList;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;

/**
 * 打开内置邮件模块：向平台取登录用户的邮箱设置（地址、收信协议；平台令牌即邮箱密码），
 * 保存为邮件模块的账号，然后打开收件箱。
 */
public class MailUtil {
    /**
     * Retrofit endpoint on the platform base URL; its data is a JSON object that is read for
     * "email" and "protocol".
     */
    interface MailRestClient {
        @GET("mail/account")
        Observable<Result<JsonObject>> getMailAccount();
    }

    public static void openMail(Context context) {
        // The application context is used for resources and the mail preferences, while the
        // caller's context is kept for startActivity.
        Context app = context.getApplicationContext();
        MapSDK.createRestClient(app.getString(R.string.map_base_url), MailRestClient.class)
                .getMailAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!result.isSuccess()) {
                        ToastBean.getInstance().showToast(result.getMsg());
                        return;
                    }
                    String email = result.getData().get("email").getAsString();
                    String protocol = result.getData().get("protocol").getAsString();
                    String host = app.getString(R.string.mail_host);
                    int port = "pop3".equals(protocol) ? R.string.mail_pop3_port : R.string.mail_imap_port;
                    Preferences preferences = Preferences.getPreferences(app);
                    Account account = preferences.getAccountByEmail(email);
                    // The platform access token is the first argument; outgoing mail always uses
                    // smtp on mail_smtp_port with the same host.
                    account.setServers(MapSDK.getAccessToken(), protocol + "://" + host + ":" + app.getString(port),
                            "smtp://" + host + ":" + app.getString(R.string.mail_smtp_port));
                    preferences.save(account);
                    Intent intent = new Intent(context, MessageList.class).putExtra("account", email);
                    // Starting an activity from a non-Activity context needs NEW_TASK.
                    if (!(context instanceof android.app.Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }, e -> ToastBean.getInstance().showToast(R.string.mail_sync_failed));
    }
}
