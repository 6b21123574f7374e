/*
 * Declares the footer layout and the ids of its loading, failed and no-more views.
 */
package com.branoro.avchat.adapter;

/**
 * 加载更多的列表尾：布局及其中加载中、加载失败、没有更多三个 View 的 id。
 */
public abstract class LoadMoreView {

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
