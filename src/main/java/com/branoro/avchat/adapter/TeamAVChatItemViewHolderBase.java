/*
 * Splits convert for team call tiles into two steps: subclasses look up their views in inflate,
 * then fill them from the item in refresh, both called in that order on each convert.
 */
package com.branoro.avchat.adapter;

import com.branoro.avchat.common.AVChatTeamItem;

abstract class TeamAVChatItemViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, AVChatTeamItem> {

    TeamAVChatItemViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    protected abstract void inflate(BaseViewHolder holder);

    protected abstract void refresh(AVChatTeamItem data);

    @Override
    public void convert(BaseViewHolder holder, AVChatTeamItem data, int position, boolean isScrolling) {
        // The position and isScrolling arguments are not passed on to either step.
        inflate(holder);
        refresh(data);
    }
}
