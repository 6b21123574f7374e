/*
 * Reserves view-type codes for special rows and asks implementers for each position's view type
 * and the header count.
 */
package com.branoro.avchat.adapter;

/**
 * RecyclerView item 布局类型接口
 */
public interface IRecyclerView {

    int FETCHING_VIEW = 4096;
    int HEADER_VIEW = 4097;
    int LOADING_VIEW = 4098;
    int FOOTER_VIEW = 4099;
    int EMPTY_VIEW = 4100;

    int getItemViewType(int position);

    int getHeaderLayoutCount();
}
