/*
 * Declares the REST endpoints of the chat room service for Retrofit to implement. Lookups are GETs
 * whose arguments become query parameters. Every state change is a form-encoded POST whose map
 * entries become form fields. Paths are relative, so they resolve against the base URL that
 * AVChatBean supplies. Each call yields an RxJava2 Observable that performs the request when
 * subscribed.
 */
package com.branoro.avchat.rest;

import com.branoro.avchat.rest.result.RoomDetailResult;
import com.branoro.avchat.rest.result.UserInfoResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AVChatClient {

    /**
     * A null userId makes Retrofit leave the query parameter out rather than send an empty value.
     */
    @GET("cupid/netease/user/info")
    Observable<Result<Value<UserInfoResult>>> info(@Query("userId") String userId);

    @GET("cupid/netease/user/isRegistered")
    Observable<Result<Value<UserInfoResult>>> isRegistered(@Query("userId") String userId);


    /**
     * Retrofit rejects a null map, a null key or a null value here; any other value is sent as its
     * string form.
     */
    @FormUrlEncoded
    @POST("cupid/netease/room")
    Observable<Result<List<String>>> createRoom(@FieldMap Map<String, Object> params);

    /**
     * Unlike the POST endpoints, this takes both identifiers as separate query parameters instead
     * of a field map.
     */
    @GET("cupid/netease/room/detail")
    Observable<Result<RoomDetailResult>> roomDetail(@Query("userId") String userId, @Query("roomId") String roomId);


    @FormUrlEncoded
    @POST("cupid/netease/room/admin/handover")
    Observable<Result<Value>> handover(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/user/invite")
    Observable<Result<Value>> invite(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/user/join")
    Observable<Result<Value>> joinRoom(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/user/kickout")
    Observable<Result<Value>> kickout(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/admin/muteAll")
    Observable<Result<Value>> muteAll(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/user/mute")
    Observable<Result<Value>> muteSelf(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/admin/mute")
    Observable<Result<Value>> muteUser(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/user/quit")
    Observable<Result<Value>> quitRoom(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("cupid/netease/room/user/redial")
    Observable<Result<Value>> redial(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/user/reject")
    Observable<Result<Value>> reject(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/user/unmute")
    Observable<Result<Value>> unmute(@FieldMap Map<String, Object> params);


    /**
     * Both whiteboard calls follow the same form-field contract, so the map keys are entirely up
     * to the caller.
     */
    @FormUrlEncoded
    @POST("cupid/netease/room/whiteboard")
    Observable<Result<Value>> whiteboard(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/whiteboard/discard")
    Observable<Result<Value>> discard(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("cupid/netease/room/heartbeat")
    Observable<Result<Value>> heartbeat(@FieldMap Map<String, Object> params);
}
