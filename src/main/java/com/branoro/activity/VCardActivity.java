/*
 * Looks up the user named by the uid extra in the organization directory under the base app key,
 * off the main thread. It then fills the host text view with one formatted card.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人名片：通讯录中 uid 的姓名、部门、职位、手机与邮箱。
 */
public class VCardActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_screen);
        TextView card = findViewById(R.id.tv_host);
        Organization.getInstance(this).getUser(OrgRequestHeaderBuilder.max(), getIntent().getStringExtra("uid"),
                CommonApplication.getApp().getBaseAppKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(user -> card.setText(getString(R.string.host_vcard_text, user.getName(),
                        user.getDeptName(), user.getPositionName(), user.getMobile(), user.getEmail())), MLog::e);
    }
}
