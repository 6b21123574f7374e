/*
 * Base for the app's activities. onCreate optionally drops the title bar, sets the context fields
 * and tries to register with EventBus. onDestroy undoes all of this: it dismisses the shared
 * loading dialog, disposes subscriptions added through addDisposable and unregisters from
 * EventBus. Subclasses must call through to both super methods.
 */
package com.branoro.commonui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Window;

import com.branoro.connect.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 所有页面的基类：标题栏、加载框、随页面销毁的订阅；有 @Subscribe 方法的页面在存活期间注册到 EventBus。
 */
public class BaseActivity extends RxAppCompatActivity {
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private ProgressDialog mLoading;
    protected Context context;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasActionbar()) {
            // Window features must be requested before content is set, so subclasses must call
            // super.onCreate before setContentView.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        context = this;
        mContext = this;
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // 没有 @Subscribe 方法的页面不需要注册
        }
    }

    /** 页面是否有标题栏 */
    public boolean hasActionbar() {
        return true;
    }

    public ActionBar getCustomActionBar() {
        return getSupportActionBar();
    }

    public void showLoading() {
        // Showing a dialog on a finishing activity can fail because its window is being removed.
        if (isFinishing()) {
            return;
        }
        // One dialog is created lazily and reused by later calls.
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setMessage(getString(R.string.loading));
            mLoading.setCancelable(false);
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    public void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog's window does not outlive the activity.
        hideLoading();
        // clear disposes every added subscription but leaves the container usable.
        mDisposables.clear();
        // Checked first because the registration attempt in onCreate may have failed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
