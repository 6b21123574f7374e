/*
 * Keeps list data in its own ArrayList and implements BaseAdapter's count, item and id methods
 * over it.
 */
package com.branoro.commonui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现 getView。
 */
public abstract class McBaseAdapter<T> extends BaseAdapter {
    protected final List<T> datas = new ArrayList<>();

    public void setData(List<T> data) {
        // The items are copied, so later changes to the caller's list do not reach the adapter.
        // Passing null just empties it.
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            datas.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        // Returns the live list. Direct changes to it need notifyDataSetChanged before they show.
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }
}
