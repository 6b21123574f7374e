/*
 * Retrofit declarations for the platform's user and module endpoints. Each method returns an
 * RxJava Observable that runs the request when subscribed. JSON replies are wrapped in Result, but
 * the module package comes back as a raw streamed zip body.
 */
package com.branoro.map.sdk.rest;

import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.map.sdk.rest.result.TokenInfo;
import com.drarezo.http.result.Result;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * 平台（map）接口。
 */
public interface MapRestClient {

    /**
     * Form-encoded POST. The TokenInfo it yields carries the uid and the access token.
     */
    @FormUrlEncoded
    @POST("map/user/login")
    Observable<Result<TokenInfo>> login(@Field("account") String account, @Field("password") String password);

    @GET("map/user/info")
    Observable<Result<MapUserInfo>> getUserInfo();

    @GET("map/user/avatar")
    Observable<Result<AvatarInfo>> getUserAvatar();

    /** 当前用户的应用（favorite 表示已添加） */
    @GET("map/modules")
    Observable<Result<List<ModuleInfo>>> getModules();

    /**
     * Retrofit sends the boolean as the form text true or false. The Object result type leaves the
     * reply payload unmapped.
     */
    @FormUrlEncoded
    @POST("map/module/favorite")
    Observable<Result<Object>> setFavorite(@Field("identifier") String identifier, @Field("favorite") boolean favorite);

    /** 应用安装包（zip） */
    @Streaming
    @GET("map/module/package")
    Observable<ResponseBody> downloadModule(@Query("identifier") String identifier);
}
