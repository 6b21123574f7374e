package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.ChatBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.QiYuHelper;
import com.drarezo.aop.AOPPoint;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 首页：登录用户的应用与会话；未登录时转到登录页。
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MapSDK.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        TextView user = findViewById(R.id.tv_user);
        user.setText(getString(R.string.main_user, MapSDK.getCurrentUser().getName(), MapSDK.getUid()));
        QiYuHelper.bindView(getLifecycle(), findViewById(R.id.tv_staff_assistant));
        initSessions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_staff_assistant) {
            QiYuHelper.antaServiceCheck(findViewById(R.id.tv_staff_assistant).getVisibility() != View.VISIBLE);
            return true;
        }
        if (item.getItemId() == R.id.action_logout) {
            MapSDK.logout();
            AOPPoint.loginOut();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSessions() {
        ListView list = findViewById(R.id.lv_sessions);
        McBaseAdapter<IMSession> adapter = showSessions(this, list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            IMSession session = adapter.getItem(position);
            if (MIMClient.getManager(SidManager.class).getType(session.getSid()) == SidType.SERVICE_NO) {
                startActivity(new Intent(this, ServiceChatActivity.class)
                        .putExtra("sid", Integer.parseInt(session.getSid().substring(session.getSid().indexOf('_') + 1))));
            } else {
                ChatActivity.start(this, session);
            }
        });
    }

    /**
     * 会话列表：单聊、群聊与服务号（首页点开进入聊天页，分享页点选发送）。
     */
    static McBaseAdapter<IMSession> showSessions(BaseActivity activity, ListView list) {
        McBaseAdapter<IMSession> adapter = new McBaseAdapter<IMSession>() {
            @Override
            public android.view.View getView(int position, android.view.View view, android.view.ViewGroup parent) {
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                IMSession session = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(session.getName());
                ((TextView) view.findViewById(android.R.id.text2))
                        .setText(ChatBean.summary(activity, session.getLastMessage()));
                return view;
            }
        };
        list.setAdapter(adapter);
        MIMClient.getManager(MessageManager.class).getSessions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(adapter::setData, MLog::e);
        return adapter;
    }
}
