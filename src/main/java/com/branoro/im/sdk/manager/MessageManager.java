/*
 * Session and message operations over the IM server; methods ending in Sync block on
 * MIMClient.execute. Receiving is a one-second polling loop held in one Disposable. startReceiving
 * replaces any running loop, and stopReceiving ends it. Each poll asks only for messages newer
 * than the latest time seen, and the loop stops by itself once the access token differs from the
 * one captured at start.
 */
package com.branoro.im.sdk.manager;

import android.util.Base64;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.map.sdk.MapSDK;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

/**
 * 会话与消息：会话列表、拉取消息、发送消息与上传文件。Sync 结尾的方法在工作线程调用。
 */
public class MessageManager {
    /**
     * The one running poll; guarded by the synchronized start and stop methods.
     */
    private Disposable mReceiving;

    MessageManager() {
    }

    public Observable<List<IMSession>> getSessions() {
        return MIMClient.rest().sessions().map(MIMClient::check);
    }

    public Observable<IMSession> getSession(String sid) {
        return MIMClient.rest().session(sid).map(MIMClient::check);
    }

    /** 会话中 time 晚于 after 的消息，按时间先后。 */
    public List<IMMessage> getMessagesSync(String sid, long after) throws IOException {
        return MIMClient.execute(MIMClient.rest().messages(sid, after));
    }

    /** 发送消息，成功后发出 MessageSentEvent。 */
    public IMMessage sendSync(String sid, String toUid, String type, String body, String appkey) throws IOException {
        IMMessage message = MIMClient.execute(MIMClient.rest().send(sid, toUid, type, body, appkey));
        EventBus.getDefault().post(new MessageSentEvent(message));
        return message;
    }

    public IMFile uploadSync(String path) throws IOException {
        File file = new File(path);
        String data;
        // The whole file is read into memory before encoding, so memory use grows with file size.
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            // NO_WRAP keeps the Base64 text on a single line for the form field; every 3 bytes
            // become 4 characters.
            data = Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP);
        }
        return MIMClient.execute(MIMClient.rest().upload(file.getName(), data));
    }

    /**
     * 开始收消息（每秒向服务端拉一次），收到音视频会议通知时在主线程发出 AVChatGroupNoticeEvent。
     * 登录的用户变了（登出或换人）就停止。
     */
    public synchronized void startReceiving() {
        // Ensures only one polling loop runs at a time.
        stopReceiving();
        // Captured once; comparing later reads against it detects logout or a switch to another
        // user.
        String token = MapSDK.getAccessToken();
        // One-element array so the lambdas can update the cursor; it starts at now, so earlier
        // messages are never delivered.
        long[] after = {System.currentTimeMillis()};
        // The first request goes out one second after start, on the io scheduler.
        mReceiving = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .takeWhile(tick -> token != null && token.equals(MapSDK.getAccessToken()))
                .map(tick -> {
                    try {
                        List<IMMessage> messages = MIMClient.execute(MIMClient.rest().received(after[0]));
                        for (IMMessage message : messages) {
                            // The cursor moves to the newest time received; e.g. cursor 1000 with
                            // messages at 1200 and 1100 becomes 1200.
                            after[0] = Math.max(after[0], message.getTime());
                        }
                        return messages;
                    } catch (IOException | RuntimeException e) {
                        MLog.e(e);
                        return Collections.<IMMessage>emptyList();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    for (IMMessage message : messages) {
                        if (IMMessage.TYPE_AVCHAT_NOTICE.equals(message.getType())) {
                            EventBus.getDefault().post(new AVChatGroupNoticeEvent(message));
                        }
                    }
                });
    }

    public synchronized void stopReceiving() {
        if (mReceiving != null) {
            // Disposing ends the interval, so no further requests are made.
            mReceiving.dispose();
            mReceiving = null;
        }
    }
}
