/*
 * Base for mail screens that install their own Toolbar. Subclasses call initActionbar with it and
 * may override getCustomActionBarLayout and its layout params to show a custom view in place of
 * the title.
 */
package com.drarezo.mail.activity;

import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.branoro.commonui.activity.BaseActivity;

/**
 * 邮件页面的基类：页面自己的 Toolbar 作为标题栏并放入自定义栏（getCustomActionBarLayout）。
 */
public class MailBaseActivity extends BaseActivity {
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
        // With a custom view, the content insets are cleared so the view starts at the toolbar's
        // edge. The inflated view is not attached by inflate; it is added with the params, which
        // default to wrap width and full height.
        if (getCustomActionBarLayout() != 0) {
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.addView(getLayoutInflater().inflate(getCustomActionBarLayout(), toolbar, false),
                    getCustomActionBarLayoutParams());
        }
    }
}
