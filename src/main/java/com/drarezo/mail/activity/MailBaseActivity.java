package com.drarezo.mail.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.branoro.commonui.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 邮件页面的基类：页面自己的 Toolbar 作为标题栏并放入自定义栏（getCustomActionBarLayout），
 * 页面随生命周期注册到 EventBus（子类须有 @Subscribe 方法）。
 */
public class MailBaseActivity extends BaseActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 放进标题栏的布局，0 为没有。 */
    public int getCustomActionBarLayout() {
        return 0;
    }

    public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        return new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void initActionbar(@NonNull Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        if (getCustomActionBarLayout() != 0) {
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.addView(getLayoutInflater().inflate(getCustomActionBarLayout(), toolbar, false),
                    getCustomActionBarLayoutParams());
        }
    }
}
