/*
 * Retrofit interface for the IM server, built by MIMClient.rest against the im_base_url resource.
 * Every reply is wrapped in a Result, which callers open through MIMClient.check. Methods
 * returning Observable are used in Rx chains. Methods returning Call are run synchronously through
 * MIMClient.execute on worker threads. Times such as after are compared with IMMessage.getTime,
 * and only later messages are returned.
 */
package com.branoro.im.sdk.rest;

import com.branoro.bean.UserAppAccessBean;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.Place;
import com.branoro.im.sdk.model.TeamInfo;
import com.drarezo.http.result.Result;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * IM 服务端接口。
 */
public interface IMRestClient {

    @GET("im/sessions")
    Observable<Result<List<IMSession>>> sessions();

    @GET("im/session")
    Observable<Result<IMSession>> session(@Query("sid") String sid);

    /**
     * after is the cursor; passing a message's time returns only messages that come later.
     */
    @GET("im/messages")
    Call<Result<List<IMMessage>>> messages(@Query("sid") String sid, @Query("after") long after);

    /** 用户所在各会话中 time 晚于 after 的消息 */
    @GET("im/received")
    Call<Result<List<IMMessage>>> received(@Query("after") long after);

    /**
     * FormUrlEncoded is required for the Field parameters; Retrofit leaves out null fields, as
     * with a null appkey for same-app chats.
     */
    @FormUrlEncoded
    @POST("im/message")
    Call<Result<IMMessage>> send(@Field("sid") String sid, @Field("toUid") String toUid, @Field("type") String type,
                                 @Field("body") String body, @Field("appkey") String appkey);

    /** 上传文件，data 为 Base64 内容。 */
    @FormUrlEncoded
    @POST("im/file")
    Call<Result<IMFile>> upload(@Field("name") String name, @Field("data") String data);

    @GET("im/team")
    Call<Result<TeamInfo>> team(@Query("sid") String sid);

    /**
     * A null keyword or uid is left out of the query by Retrofit.
     */
    @GET("im/team/members")
    Call<Result<MemberList>> members(@Query("sid") String sid, @Query("uid") String uid, @Query("keyword") String keyword);

    /** 开通团队协作（任务管理）。 */
    @FormUrlEncoded
    @POST("im/team/taskmng")
    Observable<Result<TeamInfo>> openTeamWork(@Field("sid") String sid);

    @GET("im/user")
    Call<Result<IMUserInfo>> userInfo();

    @GET("im/access")
    Call<Result<UserAppAccessBean>> access();

    /** 地图服务：某点附近的地点。 */
    @GET("lbs/nearby")
    Observable<Result<List<Place>>> nearby(@Query("lat") double lat, @Query("lng") double lng);
}
