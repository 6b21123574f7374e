package com.branoro.map.sdk.rest;

import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.map.sdk.rest.result.TokenInfo;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 平台（map）接口。
 */
public interface MapRestClient {

    @FormUrlEncoded
    @POST("map/user/login")
    Observable<Result<TokenInfo>> login(@Field("account") String account, @Field("password") String password);

    @GET("map/user/info")
    Observable<Result<MapUserInfo>> getUserInfo();

    @GET("map/user/avatar")
    Observable<Result<AvatarInfo>> getUserAvatar();
}
