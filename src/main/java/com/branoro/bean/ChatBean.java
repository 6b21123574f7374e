/*
 * Builds message bodies for text, location, file, image and video chats and sends them through
 * MessageManager on an io thread. Each public method hands send a Callable that produces the body.
 * The Callable runs on the worker thread, so any uploads happen there before sendSync. A failure
 * at any step is logged and shown as a toast, and success is not reported to callers. summary
 * turns a received message back into list text by reading the same JSON fields.
 */
package com.branoro.bean;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 组装并发送聊天消息（在工作线程发送，失败时提示）。uid 为单聊的对方；appkey 为跨应用单聊对方的应用。
 */
public class ChatBean {
    private static ChatBean sInstance;

    public static synchronized ChatBean getInstance() {
        if (sInstance == null) {
            sInstance = new ChatBean();
        }
        return sInstance;
    }

    public void chatMessage(String sid, String uid, String body) {
        // Text bodies are sent as they are and with no appkey, unlike the other types.
        send(sid, uid, IMMessage.TYPE_TEXT, null, () -> body);
    }

    public void chatLocationMessage(String sid, String uid, double latitude, double longitude, String address, String appkey) {
        send(sid, uid, IMMessage.TYPE_LOCATION, appkey, () -> {
            JsonObject body = new JsonObject();
            body.addProperty("latitude", latitude);
            body.addProperty("longitude", longitude);
            body.addProperty("address", address);
            return body.toString();
        });
    }

    public void chatFile(String sid, String uid, String path, String appkey) {
        // The uploaded IMFile is serialized whole as the body. summary later reads its "name"
        // field for file messages.
        send(sid, uid, IMMessage.TYPE_FILE, appkey, () -> new Gson().toJson(upload(path)));
    }

    public void chatImage(String sid, String uid, String path, String appkey) {
        send(sid, uid, IMMessage.TYPE_IMAGE, appkey, () -> new Gson().toJson(upload(path)));
    }

    public void chatVideo(String sid, String uid, String picPath, String videoPath, int duration, String appkey) {
        send(sid, uid, IMMessage.TYPE_VIDEO, appkey, () -> {
            JsonObject body = new JsonObject();
            // The cover is uploaded first, then the video. If either upload throws, nothing is
            // sent and the failure toast appears.
            body.add("cover", new Gson().toJsonTree(upload(picPath)));
            body.add("video", new Gson().toJsonTree(upload(videoPath)));
            body.addProperty("duration", duration);
            return body.toString();
        });
    }

    private IMFile upload(String path) throws Exception {
        return MIMClient.getManager(MessageManager.class).uploadSync(path);
    }

    private void send(String sid, String uid, String type, String appkey, Callable<String> body) {
        // body.call() runs inside fromCallable, so the body is built on the io scheduler and its
        // exceptions also reach the error callback.
        Observable.fromCallable(() -> MIMClient.getManager(MessageManager.class).sendSync(sid, uid, type, body.call(), appkey))
                .subscribeOn(Schedulers.io())
                .subscribe(message -> { }, e -> {
                    MLog.e(e);
                    ToastBean.getInstance().showToast(R.string.chat_send_failed);
                });
    }

    /** 消息在列表中显示的文字。 */
    public static String summary(Context context, IMMessage message) {
        if (message == null) {
            return "";
        }
        try {
            // Only non-text messages are parsed as JSON. A text body falls through to the default
            // branch unchanged.
            JsonObject body = IMMessage.TYPE_TEXT.equals(message.getType()) ? null
                    : new Gson().fromJson(message.getBody(), JsonObject.class);
            // A null type makes this switch throw, and the catch turns that into the raw body.
            switch (message.getType()) {
                case IMMessage.TYPE_LOCATION:
                    return context.getString(R.string.chat_summary_location, body.get("address").getAsString());
                case IMMessage.TYPE_FILE:
                    return context.getString(R.string.chat_summary_file, body.get("name").getAsString());
                case IMMessage.TYPE_IMAGE:
                    return context.getString(R.string.chat_summary_image);
                case IMMessage.TYPE_VIDEO:
                    return context.getString(R.string.chat_summary_video, body.get("duration").getAsInt());
                case IMMessage.TYPE_LUCKY_MONEY:
                    return context.getString(R.string.chat_summary_lucky_money, body.get("message").getAsString());
                case IMMessage.TYPE_AVCHAT_NOTICE:
                    return context.getString(R.string.chat_summary_avchat);
                default:
                    return message.getBody();
            }
        } catch (RuntimeException e) {
            return message.getBody();
        }
    }
}
