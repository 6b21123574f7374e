package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.drarezo.aop.AVChatAspect;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 选群成员（extra "sid"；"av_chat_selected_list" 为预先选中的 uid），确定后以 "uids" 返回选中的 uid。
 */
public class GroupMemberActivity extends McBaseActivity {
    private static final JoinPoint.StaticPart ajc$tjp_0;
    public List<UserIdentifierInfo> selects = new ArrayList<>();
    private final List<Member> mMembers = new ArrayList<>();
    private ListView mList;

    static {
        Factory factory = new Factory("GroupMemberActivity.java", GroupMemberActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "clickOk", "com.branoro.activity.GroupMemberActivity", "", "", "", "void"), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setTitle(R.string.group_member_title);
        String sid = getIntent().getStringExtra("sid");
        ArrayList<String> preselected = getIntent().getStringArrayListExtra("av_chat_selected_list");
        mList = findViewById(R.id.lv_items);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener((parent, view, position, id) -> refreshSelects());
        findViewById(R.id.btn_ok).setOnClickListener(v -> clickOk());
        Observable.fromCallable(() -> MIMClient.getManager(GroupChatManager.class).getTeamMembersSync(sid, null, ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe((MemberList list) -> {
                    mMembers.addAll(list.getMemberList());
                    for (int i = 0; i < mMembers.size(); i++) {
                        adapter.add(mMembers.get(i).getName());
                        mList.setItemChecked(i, preselected != null && preselected.contains(mMembers.get(i).getAccount()));
                    }
                    refreshSelects();
                }, MLog::e);
    }

    private void refreshSelects() {
        selects.clear();
        for (int i = 0; i < mMembers.size(); i++) {
            if (mList.isItemChecked(i)) {
                selects.add(new UserIdentifierInfo(mMembers.get(i).getAccount(), null));
            }
        }
    }

    public void clickOk() {
        AVChatAspect.aspectOf().groupMemberActivityClickOk(Factory.makeJP(ajc$tjp_0, this, this));
        setResult(RESULT_OK, new Intent().putExtra("uids", UserIdentifierInfo.list2Uids(selects)));
        finish();
    }
}
