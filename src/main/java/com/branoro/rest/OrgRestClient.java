/*
 * Declares the Retrofit call that fetches one organization user by uid and appKey, delivered as an
 * RxJava Observable of a Result wrapper.
 */
package com.branoro.rest;

import com.branoro.model.OrganizationUser;
import com.drarezo.http.result.Result;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

/**
 * 组织架构接口。
 */
public interface OrgRestClient {

    /**
     * Each entry of header becomes a request header, so passing a map from OrgRequestHeaderBuilder
     * selects min or max detail.
     */
    @GET("org/user")
    Observable<Result<OrganizationUser>> getUser(@HeaderMap Map<String, String> header,
                                                 @Query("uid") String uid, @Query("appKey") String appKey);
}
