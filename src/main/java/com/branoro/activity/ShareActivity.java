/*
 * Lists the user's sessions through MainActivity.showSessions. Tapping one sends the title and URL
 * extras to that session as a text message on an IO thread. Back on the main thread, it either
 * confirms with the session name and closes, or shows a failure toast.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 分享：列出用户的会话，点一个就把标题和链接作为消息发进去，发出后提示并关闭。
 */
public class ShareActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ListView list = findViewById(R.id.lv_sessions);
        McBaseAdapter<IMSession> adapter = MainActivity.showSessions(this, list);
        // Built once, with the title on the first line and the URL on the second.
        String body = getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("url");
        list.setOnItemClickListener((parent, view, position, id) -> {
            IMSession session = adapter.getItem(position);
            // sendSync blocks, so it runs inside fromCallable on the IO scheduler; results stop
            // arriving once the activity is destroyed.
            Observable.fromCallable(() -> MIMClient.getManager(MessageManager.class)
                    .sendSync(session.getSid(), session.getUid(), IMMessage.TYPE_TEXT, body, session.getAppkey()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(message -> {
                        Toast.makeText(this, getString(R.string.host_share_done, session.getName()), Toast.LENGTH_SHORT).show();
                        finish();
                    }, e -> {
                        MLog.e(e);
                        Toast.makeText(this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                    });
        });
    }
}
