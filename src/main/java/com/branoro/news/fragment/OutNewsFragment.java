/*
 * Outer-news tab: fills NewsListFragment's hooks with an OutNewsAdapter, pages from loadNews with
 * the arguments "N" and "EN", and the shared newsIntent for opening an item.
 */
package com.branoro.news.fragment;

import android.content.Intent;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.adapter.OutNewsAdapter;
import com.branoro.news.rest.result.NewsListResult.NewsData.NewsEntity;

import java.util.List;

import io.reactivex.Observable;

/**
 * 外部新闻页。
 */
public class OutNewsFragment extends NewsListFragment<NewsEntity> {

    @Override
    protected McBaseAdapter<NewsEntity> createAdapter() {
        return new OutNewsAdapter(mContext);
    }

    @Override
    protected Observable<List<NewsEntity>> load(int page) {
        // Only these two arguments differ from RecommendFragment; the page number passes through
        // unchanged.
        return loadNews("N", "EN", page);
    }

    @Override
    protected Intent detailIntent(NewsEntity item) {
        return newsIntent(item);
    }
}
