package com.branoro.im.sdk.manager;

import android.util.Base64;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

/**
 * 会话与消息：会话列表、拉取消息、发送消息与上传文件。Sync 结尾的方法在工作线程调用。
 */
public class MessageManager {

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
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            data = Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP);
        }
        return MIMClient.execute(MIMClient.rest().upload(file.getName(), data));
    }
}
