package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.ChatBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.fragment.ChatAddFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.type.SidType;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天页：会话的消息（停留时每 3 秒拉一次新消息）、输入框与发送、"+" 面板（ChatAddFragment）。
 */
public class ChatActivity extends McBaseActivity {
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_APPKEY = "appkey";

    protected String mSid;
    protected String mName;
    protected String mUid;
    protected String mAppkey;
    private EditText mInput;
    private View mPanel;
    private final MessageAdapter mAdapter = new MessageAdapter();
    private final Set<String> mMids = new HashSet<>();
    private volatile long mLastTime;

    public static void start(Context context, IMSession session) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_SID, session.getSid());
        intent.putExtra(EXTRA_NAME, session.getName());
        intent.putExtra(EXTRA_UID, session.getUid());
        intent.putExtra(EXTRA_APPKEY, session.getAppkey());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        readSession(getIntent());
        mInput = findViewById(R.id.et_input);
        mPanel = findViewById(R.id.fl_chat_add);
        ((ListView) findViewById(R.id.lv_messages)).setAdapter(mAdapter);
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
        findViewById(R.id.btn_add).setOnClickListener(v -> {
            if (mPanel.getVisibility() == View.VISIBLE) {
                hideAll();
            } else {
                hideKeyboard();
                mPanel.setVisibility(View.VISIBLE);
            }
        });
        if (TextUtils.isEmpty(mName)) {
            MIMClient.getManager(MessageManager.class).getSession(mSid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(session -> setTitle(mName = session.getName()), MLog::e);
        } else {
            setTitle(mName);
        }
        // 面板按用户权限和群信息决定功能项，先取到它们再放上面板
        Observable.fromCallable(() -> {
            UserAppAccessBean.refreshSync();
            if (MIMClient.getManager(SidManager.class).getType(mSid) == SidType.GROUPCHAT) {
                MIMClient.getManager(GroupChatManager.class).getTeamInfoSync(mSid);
            }
            return true;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(ok -> addPanel(), e -> {
                    MLog.e(e);
                    addPanel();
                });
    }

    protected void readSession(Intent intent) {
        mSid = intent.getStringExtra(EXTRA_SID);
        mName = intent.getStringExtra(EXTRA_NAME);
        mUid = intent.getStringExtra(EXTRA_UID);
        mAppkey = intent.getStringExtra(EXTRA_APPKEY);
    }

    protected void addPanel() {
        Bundle args = new Bundle();
        args.putString("mSid", mSid);
        args.putString("mName", mName);
        args.putString("mUid", mUid);
        args.putString("appkey", mAppkey);
        ChatAddFragment fragment = new ChatAddFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat_add, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Observable.interval(0, 3, TimeUnit.SECONDS, Schedulers.io())
                .map(tick -> pull())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(this::append, MLog::e);
    }

    private List<IMMessage> pull() {
        try {
            return MIMClient.getManager(MessageManager.class).getMessagesSync(mSid, mLastTime);
        } catch (IOException | RuntimeException e) {
            MLog.e(e);
            return Collections.emptyList();
        }
    }

    private void append(List<IMMessage> messages) {
        List<IMMessage> added = new ArrayList<>();
        for (IMMessage message : messages) {
            if (mMids.add(message.getMid())) {
                added.add(message);
                mLastTime = Math.max(mLastTime, message.getTime());
            }
        }
        mAdapter.addData(added);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentEvent event) {
        if (TextUtils.equals(event.getMessage().getSId(), mSid)) {
            append(Collections.singletonList(event.getMessage()));
        }
    }

    private void send() {
        String text = mInput.getText().toString().trim();
        if (!text.isEmpty()) {
            ChatBean.getInstance().chatMessage(mSid, mUid, text);
            mInput.setText("");
        }
    }

    /** 收起 "+" 面板和软键盘。 */
    public void hideAll() {
        mPanel.setVisibility(View.GONE);
        hideKeyboard();
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mInput.getWindowToken(), 0);
    }

    private class MessageAdapter extends McBaseAdapter<IMMessage> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView
                    : (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            IMMessage message = getItem(position);
            String who = message.isSender() ? getString(R.string.chat_me) : message.getFId();
            view.setText(who + "：" + ChatBean.summary(ChatActivity.this, message));
            return view;
        }
    }
}
