/*
 * Lazily created, process-wide holder of two Retrofit services for the news module. One uses
 * base_url for news, notices and comments, and the other uses news_file_trans_url for file
 * conversion. Both use the Gson converter and the RxJava2 call adapter, so requests return
 * Observables of Gson-mapped objects.
 */
package com.branoro.news.bean;

import android.content.Context;

import com.branoro.news.R;
import com.branoro.news.rest.NewsFileRestClient;
import com.branoro.news.rest.NewsRestClient;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 新闻模块的接口客户端（单例）：新闻/公告/评论接口与附件转换接口。
 */
public class NewsBean {
    private static NewsBean sInstance;
    private final NewsRestClient restClient;
    private final NewsFileRestClient fileRestClient;

    private NewsBean(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // A slash is appended because Retrofit requires a base URL to end in one.
        restClient = builder.baseUrl(context.getString(R.string.base_url) + "/").build().create(NewsRestClient.class);
        // Reusing the builder works because baseUrl replaces the earlier value and each build()
        // makes a separate Retrofit instance.
        fileRestClient = builder.baseUrl(context.getString(R.string.news_file_trans_url) + "/").build()
                .create(NewsFileRestClient.class);
    }

    /**
     * synchronized stops two threads from both seeing null and each creating an instance.
     */
    public static synchronized NewsBean getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so the singleton never holds an Activity. The URL
            // strings are read only once, at creation.
            sInstance = new NewsBean(context.getApplicationContext());
        }
        return sInstance;
    }

    public NewsRestClient getRestClient() {
        return restClient;
    }

    public NewsFileRestClient getFileRestClient() {
        return fileRestClient;
    }
}
