/*
 * Base fragment with RxFragment lifecycle binding; stores the context and host activity on attach
 * for subclasses, and forwards loading show and hide to the host when it is a BaseActivity, doing
 * nothing otherwise.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.content.Context;

import com.branoro.commonui.activity.BaseActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * 主程序 Fragment 的基类。
 */
public class McBaseFragment extends RxFragment {
    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields stay null until attach; subclasses read them in onCreateView, which runs
        // after it.
        mContext = context;
        mActivity = getActivity();
    }

    public void showLoading() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showLoading();
        }
    }

    public void hideLoading() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).hideLoading();
        }
    }
}
