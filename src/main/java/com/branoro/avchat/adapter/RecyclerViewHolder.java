/*
 * Binds one kind of item data to a BaseViewHolder and keeps the adapter that created it. The base
 * multi-item adapter calls convert on every bind.
 */
package com.branoro.avchat.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 把一类数据绑定到列表项的 View 上。
 */
public abstract class RecyclerViewHolder<T extends RecyclerView.Adapter, V extends BaseViewHolder, K> {
    private final T adapter;

    public RecyclerViewHolder(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    public abstract void convert(V holder, K data, int position, boolean isScrolling);
}
