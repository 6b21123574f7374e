/*
 * Recommended-news tab: fills NewsListFragment's hooks with a RecommendAdapter, pages from
 * loadNews with "Y" and no second argument, and the shared newsIntent for opening an item.
 */
package com.branoro.news.fragment;

import android.content.Intent;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.adapter.RecommendAdapter;
import com.branoro.news.rest.result.NewsListResult.NewsData.NewsEntity;

import java.util.List;

import io.reactivex.Observable;

/**
 * 推荐新闻页。
 */
public class RecommendFragment extends NewsListFragment<NewsEntity> {

    @Override
    protected McBaseAdapter<NewsEntity> createAdapter() {
        return new RecommendAdapter(mContext);
    }

    @Override
    protected Observable<List<NewsEntity>> load(int page) {
        // Only these two arguments differ from OutNewsFragment; the page number passes through
        // unchanged.
        return loadNews("Y", null, page);
    }

    @Override
    protected Intent detailIntent(NewsEntity item) {
        return newsIntent(item);
    }
}
