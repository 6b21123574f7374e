package com.branoro.commonui.activity;

import android.app.ProgressDialog;
import android.support.v7.app.ActionBar;

import com.branoro.connect.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 所有页面的基类：标题栏、加载框与随页面销毁的订阅。
 */
public class BaseActivity extends RxAppCompatActivity {
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private ProgressDialog mLoading;

    public ActionBar getCustomActionBar() {
        return getSupportActionBar();
    }

    public void showLoading() {
        if (isFinishing()) {
            return;
        }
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
        hideLoading();
        mDisposables.clear();
        super.onDestroy();
    }
}
