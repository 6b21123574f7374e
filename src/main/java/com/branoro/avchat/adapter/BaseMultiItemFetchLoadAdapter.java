/*
 * Subclasses map each item to a view type, a layout, an item binder and a string key.
 * onCreateViewHolder pairs each inflated BaseViewHolder with a fresh binder. onBindViewHolder
 * records which binder shows which key, so getViewHolder can reach a visible cell without a full
 * rebind. add and remove change the shared list and issue the matching notification.
 */
package com.branoro.avchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branoro.avchat.common.AVChatTeamItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多类型列表：每类数据有自己的布局与 RecyclerViewHolder；数据列表按引用持有，add/remove 直接改它。
 * 可按数据的 key 找到当前显示它的 RecyclerViewHolder。
 */
public abstract class BaseMultiItemFetchLoadAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(AVChatTeamItem data);
    }

    protected final RecyclerView recyclerView;
    /**
     * This is the caller's list itself; changes made outside add and remove need their own notify
     * call.
     */
    protected final List<T> data;
    private final Map<String, RecyclerViewHolder> holders = new HashMap<>();
    private OnItemClickListener onItemClickListener;

    protected BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
        this.data = data;
    }

    protected abstract int getViewType(T item);

    protected abstract String getItemKey(T item);

    protected abstract int getLayoutId(int viewType);

    protected abstract RecyclerViewHolder createItemHolder(int viewType);

    @Override
    public int getItemViewType(int position) {
        return getViewType(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false));
        holder.itemHolder = createItemHolder(viewType);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        T item = data.get(position);
        // A recycled holder is first unmapped from its previous key, keeping each binder under at
        // most one key. Without this, an old item would still resolve to a cell that now shows
        // another item.
        holders.values().remove(holder.itemHolder);
        holders.put(getItemKey(item), holder.itemHolder);
        // The scrolling flag is always false here.
        holder.itemHolder.convert(holder, item, position, false);
    }

    /** 当前显示该项的 RecyclerViewHolder，未显示时为 null */
    protected RecyclerViewHolder getViewHolder(T item) {
        // Returns null for items never bound or already removed. A cell scrolled off screen stays
        // mapped until its holder is rebound.
        return holders.get(getItemKey(item));
    }

    public void add(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Drops the removed item's key, so later lookups return null.
        holders.remove(getItemKey(data.remove(position)));
        notifyItemRemoved(position);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
