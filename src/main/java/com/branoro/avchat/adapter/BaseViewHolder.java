/*
 * Holds an item view plus the binder that fills it, and caches child views by id.
 */
package com.branoro.avchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的 ViewHolder，按 id 缓存找到的子 View。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    /** 绑定本项数据的 RecyclerViewHolder */
    RecyclerViewHolder itemHolder;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
