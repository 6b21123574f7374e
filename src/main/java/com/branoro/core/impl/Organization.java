/*
 * Looks up organization users by uid through a REST client built once per process, and keeps each
 * successful answer in a concurrent in-memory map so a repeated lookup returns at once without a
 * request. getInstance must be called first; it builds the single instance from the application
 * context. Cache keys combine the header's "detail" value with the uid, so the same uid under a
 * different "detail" value is fetched and cached separately.
 */
package com.branoro.core.impl;

import android.content.Context;

import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRestClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * 组织架构（通讯录）：按 uid 查用户，查过的用户缓存在内存中，再查时同步返回。
 */
public class Organization {
    private static Organization sInstance;
    private final OrgRestClient mClient;
    private final Map<String, OrganizationUser> mCache = new ConcurrentHashMap<>();

    private Organization(Context context) {
        mClient = MapSDK.createRestClient(context.getString(com.branoro.connect.R.string.map_base_url),
                OrgRestClient.class);
    }

    public static synchronized Organization getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored rather than the caller's, so the process-wide
            // instance does not keep an Activity alive.
            sInstance = new Organization(context.getApplicationContext());
        }
        return sInstance;
    }

    public Observable<OrganizationUser> getUser(Map<String, String> header, String uid, String appKey) {
        // Example: detail "d1" and uid "u7" give the key "d1/u7"; a header without "detail" gives
        // "null/u7".
        String key = header.get("detail") + "/" + uid;
        OrganizationUser cached = mCache.get(key);
        if (cached != null) {
            return Observable.just(cached);
        }
        return mClient.getUser(header, uid, appKey)
                .map(result -> {
                    // A failed result becomes an error in the stream carrying the server's
                    // message, and nothing is cached, so the next call asks the server again.
                    if (!result.isSuccess()) {
                        throw new IllegalStateException(result.getMsg());
                    }
                    mCache.put(key, result.getData());
                    return result.getData();
                });
    }
}
