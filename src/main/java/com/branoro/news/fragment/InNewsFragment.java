/*
 * Internal-news tab: lists entries with InNewsAdapter and opens each one through the shared news
 * detail Intent.
 */
package com.branoro.news.fragment;

import android.content.Intent;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.adapter.InNewsAdapter;
import com.branoro.news.rest.result.NewsListResult.NewsData.NewsEntity;

import java.util.List;

import io.reactivex.Observable;

/**
 * 内部新闻页。
 */
public class InNewsFragment extends NewsListFragment<NewsEntity> {

    @Override
    protected McBaseAdapter<NewsEntity> createAdapter() {
        return new InNewsAdapter(mContext);
    }

    @Override
    protected Observable<List<NewsEntity>> load(int page) {
        // fdIsNews N with searchType IC selects internal news. Page numbers come from
        // NewsListFragment.getData.
        return loadNews("N", "IC", page);
    }

    @Override
    protected Intent detailIntent(NewsEntity item) {
        return newsIntent(item);
    }
}
