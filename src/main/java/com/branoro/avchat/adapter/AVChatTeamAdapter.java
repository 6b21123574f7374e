/*
 * Supplies the conference grid's single layout and one TeamAVChatItemViewHolder per item to the
 * base multi-item adapter. It reaches a member's visible cell through the base key map to get its
 * video surface or refresh its volume.
 */
package com.branoro.avchat.adapter;

import android.support.v7.widget.RecyclerView;

import com.branoro.avchat.R;
import com.branoro.avchat.common.AVChatTeamItem;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.List;

/**
 * 多人会议的成员宫格，每格由 TeamAVChatItemViewHolder 绑定。
 */
public class AVChatTeamAdapter extends BaseMultiItemFetchLoadAdapter<AVChatTeamItem> {
    private static final int TYPE_MEMBER = 1;

    public AVChatTeamAdapter(RecyclerView recyclerView, List<AVChatTeamItem> data) {
        super(recyclerView, data);
    }

    @Override
    protected int getViewType(AVChatTeamItem item) {
        return item.type;
    }

    @Override
    protected String getItemKey(AVChatTeamItem item) {
        // Keys must be unique per member; for example type 1, team 42 and account u7 give 1_42_u7.
        // Two equal keys would make lookups hit the cell bound later.
        return item.type + "_" + item.teamId + "_" + item.account;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Every view type shares this one layout.
        return R.layout.view_av_chat_team_item;
    }

    @Override
    protected RecyclerViewHolder createItemHolder(int viewType) {
        return new TeamAVChatItemViewHolder(this);
    }

    /** 该成员格子上的画面，格子未显示时为 null */
    public AVChatSurfaceViewRenderer getViewHolderSurfaceView(AVChatTeamItem item) {
        TeamAVChatItemViewHolder holder = (TeamAVChatItemViewHolder) getViewHolder(item);
        return holder == null ? null : holder.getSurfaceView();
    }

    public void updateVolumeBar(AVChatTeamItem item) {
        TeamAVChatItemViewHolder holder = (TeamAVChatItemViewHolder) getViewHolder(item);
        // Refreshes only a cell that is currently bound; otherwise the new volume shows at the
        // next bind.
        if (holder != null) {
            holder.updateVolume(item);
        }
    }
}
