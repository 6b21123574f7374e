/*
 * Runs a keyword search over news and shows the results in a pull-to-refresh list. The Enter key
 * or a pull-down starts a new search from page 1, and a pull-up loads the next page. getData sends
 * the request on an io thread, delivers the result on the main thread, and stops delivering once
 * the activity is destroyed. A result goes to refreshUi, which replaces or appends rows, or to
 * loadFailed, which ends the refresh and steps pageNo back. The "type" extra picks the fdIsNews
 * and searhType filters, and tapping a row opens DetailActivity.
 */
package com.branoro.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.adapter.SearchAdapter;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.util.LanguageUtil;
import com.branoro.news.widget.DrawableEditText;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;


public class NewsSearchActivity extends BaseActivity {
    @BindView(R.id.search_et)
    DrawableEditText search_et;
    @BindView(R.id.lv_search)
    PullToRefreshListView lv_search;
    @BindView(R.id.delete_ib)
    ImageButton delete_ib;
    @BindView(R.id.empty_layout)
    View emptyLayout;
    SearchAdapter adapter;

    /**
     * getData resets this to 1 for a new search and increments it for each load-more; loadFailed
     * takes a failed load-more back.
     */
    int pageNo = 1;
    int rowSize = 5;
    /**
     * Holds the last trimmed query. The key listener and both pulls update it, and getData sends
     * it.
     */
    String text;
    NewsBean newsBean;
    int type;
    /**
     * Both filters stay null when type is outside 0 to 3, for example when the extra is missing.
     */
    private String searhType;
    private String fdIsNews;

    @BindString(R.string.message1)
    String message1;
    @BindString(R.string.message2)
    String message2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(R.string.news_search);
        adapter = new SearchAdapter(this);
        newsBean = NewsBean.getInstance(this);

        // The default of -1 matches no case below, so the request then carries null for both
        // filters.
        type = getIntent().getIntExtra("type", -1);


        // Page 0 searches news only (fdIsNews "Y", no searhType). Page 1 uses "IC", and pages 2
        // and 3 both use "EN", each with fdIsNews "N".
        switch (type) {
            case 0:
                searhType = null;
                fdIsNews = "Y";
                break;
            case 1:
                searhType = "IC";
                fdIsNews = "N";
                break;
            case 2:
                searhType = "EN";
                fdIsNews = "N";
                break;
            case 3:
                searhType = "EN";
                fdIsNews = "N";
                break;
        }

        search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Reacting only to the ACTION_DOWN of Enter keeps the matching up event from
                // searching a second time. Returning false leaves the key for the field's own
                // handling.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    text = search_et.getText().toString().trim();
                    // The adapter receives the keywords and the type even for an empty query, but
                    // only a non-empty query sends a request.
                    adapter.setKeywords(text);
                    adapter.setType(String.valueOf(type));
                    if (!TextUtils.isEmpty(text)) {
                        getData(false);
                    }
                    search_et.requestFocus();
                }
                return false;
            }
        });

        delete_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This clears only the query field; the rows already shown stay in the list.
                search_et.setText("");
            }
        });

        lv_search.setAdapter(adapter);
        // BOTH turns on pull-down, which starts a new search, and pull-up, which loads more.
        lv_search.setMode(PullToRefreshBase.Mode.BOTH);
        lv_search.setPullToRefreshOverScrollEnabled(false);
        lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                text = search_et.getText().toString().trim();
                // With an empty query, it ends the pull indicator and shows message1 without
                // sending a request.
                if (TextUtils.isEmpty(text)) {
                    hideUi();
                    Toast.makeText(NewsSearchActivity.this, message1, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    getData(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                text = search_et.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    hideUi();
                    Toast.makeText(NewsSearchActivity.this, message1, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    getData(true);
                }
            }
        });


        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is fetched through adapterView, which maps the position itself. A null
                // item opens nothing.
                NewsListResult.NewsData.NewsEntity news = (NewsListResult.NewsData.NewsEntity) adapterView.getItemAtPosition(i);
                if (news != null) {
                    Intent intent = new Intent(NewsSearchActivity.this, DetailActivity.class);
                    intent.putExtra("fdID", news.getFdRelId());
                    // The flag is "1" only for type 3 and "0" for every other type.
                    intent.putExtra("flag", type == 3 ? "1" : "0");
                    intent.putExtra("commentId", news.getFdRelNews());
                    intent.putExtra("langType", news.getFdLangType());
                    startActivity(intent);
                }
            }
        });
    }


    void getData(final boolean loadmore) {
        showLoading();
        if (!loadmore) {
            // A new search restarts at page 1. A load-more increments first, so after pages 1 to 3
            // the pull-up asks for page 4.
            pageNo = 1;
        } else {
            pageNo++;
        }


        // Each request asks for page pageNo with a page size of "10", the query text, the language
        // and the two filters. bindUntilEvent disposes the subscription on DESTROY, and observeOn
        // moves the callbacks to the main thread so they can touch views.
        NewsBean.getInstance(this).getRestClient()
                .getNewsList(getString(R.string.new_base_url)+"mip-cms/rest/content/mxPortal", "midea_china_2017-09-29", LanguageUtil.getLangType(), fdIsNews, searhType, String.valueOf(pageNo), "10", text)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsListResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    // doOnTerminate runs on both success and error, so the loading indicator is
                    // hidden either way.
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsListResult>() {
                    @Override
                    public void accept(NewsListResult newsListResult) throws Exception {
                        hideLoading();
                        // Only a successful result carrying data reaches refreshUi. Otherwise the
                        // list is left as it was and loadFailed ends the refresh.
                        if (newsListResult != null && newsListResult.isSuccess() && newsListResult.getData() != null) {
                            refreshUi(newsListResult.getData().getList(), loadmore);
                        } else {
                            loadFailed(loadmore);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the request or its stream ends up here, so a failed page
                        // is treated like an unsuccessful result.
                        loadFailed(loadmore);
                    }
                });

    }


    /**
     * A new search replaces the rows, even with an empty page; load-more appends a non-empty page.
     */
    void refreshUi(List<NewsListResult.NewsData.NewsEntity> searchResults, boolean loadmore) {

        // A new search always replaces the rows. A load-more that returns null or an empty list
        // changes nothing and only ends the refresh.
        if (!loadmore || (searchResults != null && searchResults.size() >0)) {
            if (loadmore) {
                adapter.addData(searchResults);
            } else {
                adapter.setData(searchResults);
            }
            adapter.notifyDataSetChanged();
        }
        lv_search.onRefreshComplete();
        // Visibility follows what the adapter holds after the update, so an empty load-more still
        // shows the earlier rows, while an empty new search shows the empty layout.
        List<NewsListResult.NewsData.NewsEntity> datas = adapter.getDatas();
        if (datas.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
        }
    }


    void hideUi() {
        // This only stops the pull indicator; the rows and the visibility stay as they were.
        lv_search.onRefreshComplete();
    }

    /**
     * A failed load ends the refresh and says so; a failed load-more takes pageNo back, so the next
     * pull asks for the same page again.
     */
    void loadFailed(boolean loadmore) {
        if (loadmore) {
            // If a load-more for page 4 fails, pageNo goes back to 3, so the next pull-up asks for
            // page 4 again.
            pageNo--;
        }
        hideUi();
        Toast.makeText(this, R.string.news_load_fail, Toast.LENGTH_SHORT).show();
    }

    @OnClick({R.id.cancel_bt})
    void clickCancel() {
        // The cancel button closes the search screen.
        finish();
    }
}
