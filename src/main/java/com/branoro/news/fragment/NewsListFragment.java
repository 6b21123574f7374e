/*
 * Base for the news tabs: a pull-to-refresh list whose subclasses supply the adapter, the page
 * loader and the detail Intent. onCreateView wires both pull directions to getData and loads page
 * 1. getData runs the loader on an IO thread, delivers results on the main thread, and stops when
 * the view is destroyed. pageNo is the shared state behind load-more. loadNews and newsIntent are
 * the loader and Intent used by the three news tabs.
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.fragment.McBaseFragment;
import com.branoro.news.R;
import com.branoro.news.activity.DetailActivity;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.util.LanguageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 新闻首页的一页：可下拉刷新、上拉加载下一页的列表，点击一行打开详情。
 */
public abstract class NewsListFragment<T> extends McBaseFragment {
    /**
     * Page size, sent to the server as a string query value.
     */
    static final String ROW_SIZE = "10";

    PullToRefreshListView lv_news;
    McBaseAdapter<T> adapter;
    /**
     * The last page loaded successfully. It changes only when a page arrives, so a failed
     * load-more asks for the same page again next time.
     */
    int pageNo = 1;

    protected abstract McBaseAdapter<T> createAdapter();

    /** 取第 page 页。 */
    protected abstract Observable<List<T>> load(int page);

    /** 打开 item 的 DetailActivity 的 Intent。 */
    protected abstract Intent detailIntent(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        lv_news = view.findViewById(R.id.lv_news);
        adapter = createAdapter();
        lv_news.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up load-more.
        lv_news.setMode(PullToRefreshBase.Mode.BOTH);
        lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }
        });
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each subclass builds the Intent for the tapped item.
                startActivity(detailIntent(adapter.getItem(position)));
            }
        });
        // The first load runs with view creation, so every recreated view fetches page 1 again.
        getData(false);
        return view;
    }

    void getData(final boolean loadmore) {
        // A refresh always asks for page 1. Load-more asks for the page after the last successful
        // one, so pageNo 3 requests page 4.
        final int page = loadmore ? pageNo + 1 : 1;
        // bindUntilEvent ends the subscription at DESTROY_VIEW, so neither callback touches
        // lv_news after its view is gone.
        load(page).subscribeOn(Schedulers.io())
                .compose(this.<List<T>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Set before the data is applied, so a refresh resets paging to 1.
                    pageNo = page;
                    if (loadmore) {
                        // An empty page still advances pageNo, so later pulls keep asking for the
                        // pages after it.
                        adapter.addData(list);
                    } else {
                        adapter.setData(list);
                    }
                    lv_news.onRefreshComplete();
                }, throwable -> {
                    // Stops the refresh indicator and shows a toast. The list contents and pageNo
                    // stay as they were.
                    lv_news.onRefreshComplete();
                    Toast.makeText(mContext, R.string.news_load_fail, Toast.LENGTH_SHORT).show();
                });
    }

    /** 新闻列表的一页，过滤条件同 NewsSearchActivity（推荐 Y/null，内部 N/IC，外部 N/EN）。 */
    Observable<List<NewsListResult.NewsData.NewsEntity>> loadNews(String fdIsNews, String searchType, int page) {
        // The list URL is absolute, built from new_base_url, so Retrofit ignores the service's
        // base URL for this call. Because keyword is null, it is left out of the query.
        return NewsBean.getInstance(mContext).getRestClient()
                .getNewsList(getString(R.string.new_base_url) + "mip-cms/rest/content/mxPortal", "midea_china_2017-09-29",
                        LanguageUtil.getLangType(), fdIsNews, searchType, String.valueOf(page), ROW_SIZE, null)
                .map(result -> {
                    // A failure flag or missing data becomes an error, so subscribers take the
                    // toast path.
                    if (!result.isSuccess() || result.getData() == null) {
                        throw new IllegalStateException("news list failed");
                    }
                    return result.getData().getList();
                });
    }

    Intent newsIntent(NewsListResult.NewsData.NewsEntity news) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("fdID", news.getFdRelId());
        // flag 0 marks a news item for DetailActivity, whereas NoticeFragment sends 1.
        intent.putExtra("flag", "0");
        intent.putExtra("commentId", news.getFdRelNews());
        intent.putExtra("langType", news.getFdLangType());
        String cover = news.getFdCoverPath();
        // A cover containing http passes through unchanged, a relative path gets base_url
        // prepended, and null stays null.
        intent.putExtra("imgurl", cover == null || cover.contains("http") ? cover : getString(R.string.base_url) + cover);
        return intent;
    }
}
