package com.branoro.core.impl;

import android.content.Context;

import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRestClient;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 组织架构（通讯录）：按 uid 查用户，查过的用户缓存在内存中，再查时同步返回。
 */
public class Organization {
    private static Organization sInstance;
    private final OrgRestClient mClient;
    private final Map<String, OrganizationUser> mCache = new ConcurrentHashMap<>();

    private Organization(Context context) {
        mClient = new Retrofit.Builder()
                .baseUrl(context.getString(com.branoro.connect.R.string.map_base_url))
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new MapRestInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(OrgRestClient.class);
    }

    public static synchronized Organization getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Organization(context.getApplicationContext());
        }
        return sInstance;
    }

    public Observable<OrganizationUser> getUser(Map<String, String> header, String uid, String appKey) {
        String key = header.get("detail") + "/" + uid;
        OrganizationUser cached = mCache.get(key);
        if (cached != null) {
            return Observable.just(cached);
        }
        return mClient.getUser(header, uid, appKey)
                .map(result -> {
                    if (!result.isSuccess()) {
                        throw new IllegalStateException(result.getMsg());
                    }
                    mCache.put(key, result.getData());
                    return result.getData();
                });
    }
}
