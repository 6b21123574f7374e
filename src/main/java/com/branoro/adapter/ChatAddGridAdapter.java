/*
 * Renders a list of ChatAddModelType entries as label cells for a RecyclerView. Taps are reported
 * to one listener with the tapped type and its current adapter position.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.type.ChatAddModelType;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天 "+" 面板的宫格。
 */
public class ChatAddGridAdapter extends RecyclerView.Adapter<ChatAddGridAdapter.Holder> {
    private final Context mContext;
    /**
     * This is an owned copy: setData copies the caller's list, so later changes to that list are
     * not seen.
     */
    private final List<ChatAddModelType> mData = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClickListener(ChatAddModelType type, int position);
    }

    public ChatAddGridAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ChatAddModelType> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_add, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChatAddModelType type = mData.get(position);
        holder.label.setText(type.getLabelRes());
        // The listener is read at tap time, so one set after binding still receives clicks.
        // getAdapterPosition can be -1 while the item is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClickListener(type, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            // The root of item_chat_add must itself be a TextView, otherwise this cast throws when
            // the holder is created.
            label = (TextView) itemView;
        }
    }
}
