/*
 * Supplies its LoadMoreView base with the footer layout and the ids of its loading, load-failed
 * and load-ended views.
 */
package com.branoro.avchat.adapter;

import com.branoro.avchat.R;

public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.av_chat_simple_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.av_chat_load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.av_chat_load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.av_chat_load_more_load_end_view;
    }
}
