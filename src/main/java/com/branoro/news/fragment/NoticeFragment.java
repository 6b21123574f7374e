/*
 * Notice tab: pages through the notice list with NoticeAdapter and opens a notice in
 * DetailActivity by its id.
 */
package com.branoro.news.fragment;

import android.content.Intent;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.activity.DetailActivity;
import com.branoro.news.adapter.NoticeAdapter;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.DetailResult;

import java.util.List;

import io.reactivex.Observable;

/**
 * 公告页：公告列表（mip.news.noticelist），点击打开公告详情（flag "1"）。
 */
public class NoticeFragment extends NewsListFragment<DetailResult> {

    @Override
    protected McBaseAdapter<DetailResult> createAdapter() {
        return new NoticeAdapter(mContext);
    }

    @Override
    protected Observable<List<DetailResult>> load(int page) {
        // Unlike the news tabs, the reply is a bare list with no success flag. The page number and
        // size are sent to pre.do together with the notice alias.
        return NewsBean.getInstance(mContext).getRestClient()
                .getNoticeList("mip.news.noticelist", String.valueOf(page), ROW_SIZE);
    }

    @Override
    protected Intent detailIntent(DetailResult item) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("fdID", item.getFdId());
        // Only fdID and flag 1 are sent. None of the news extras are set, since a notice is opened
        // by its id alone.
        intent.putExtra("flag", "1");
        return intent;
    }
}
