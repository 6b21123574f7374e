/*
 * Shows a prompt naming the group and an open button. A click asks the group chat manager to
 * enable team work for the sid. It then stores a new-task or new-share extra for the returned
 * task-manager id, opens the task manager web module and closes.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.TeamMngExtra;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 为群开通团队协作（extras "sid"、"name"），开通后按 "from"（4 新建任务，5 新建分享）进入任务管理模块。
 */
public class OpenTeamWorkActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setTitle(R.string.team_work_title);
        String sid = getIntent().getStringExtra("sid");
        // A missing "from" defaults to 4. Only 5 selects a new share; every other value selects a
        // new task.
        int from = getIntent().getIntExtra("from", 4);
        ((TextView) findViewById(R.id.tv_header)).setText(getString(R.string.team_work_tip, getIntent().getStringExtra("name")));
        Button open = findViewById(R.id.btn_ok);
        open.setText(R.string.team_work_open);
        // Each click sends a fresh request. A failure is only logged, and the page stays open so
        // the user can try again.
        open.setOnClickListener(v -> MIMClient.getManager(GroupChatManager.class).openTeamWork(sid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(team -> {
                    TeamMngExtra extra = new TeamMngExtra(team.getTaskmng_id());
                    PluginBean.getInstance(this).createExtra(from == 5 ? extra.newShare() : extra.newTask());
                    WebHelper.intent(this).identifier("com.branoro.msd.taskManagerNew").from(From.MAIN)
                            .userAgent(UserAgentType.IMPush).start();
                    finish();
                }, MLog::e));
    }
}
