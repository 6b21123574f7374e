/*
 * Retrofit interface for the calendar service. ScheduleRest.get builds it, and each Observable is
 * meant to go through ScheduleRest.io(), which unwraps the Result.
 */
package com.branoro.schedule.rest;

import com.branoro.model.OrganizationUser;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.drarezo.http.result.Result;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 日历接口。
 */
public interface CalendarRestClient {

    /** uid 为空时取自己的日历；month 为 yyyy-MM。 */
    @GET("calendar/units")
    Observable<CalendarInfoResult> getUnits(@Query("uid") String uid, @Query("month") String month);

    /**
     * Fetches a single unit by its ucalendarid.
     */
    @GET("calendar/unit")
    Observable<Result<UnitsBean>> getUnit(@Query("ucalendarid") String ucalendarid);

    /** 自己创建的日程单元。 */
    @GET("calendar/mine")
    Observable<Result<List<UnitsBean>>> getMine();

    /**
     * add and edit send the whole unit as the request body and get the stored unit back.
     */
    @POST("calendar/add")
    Observable<Result<UnitsBean>> add(@Body UnitsBean unit);

    @POST("calendar/edit")
    Observable<Result<UnitsBean>> edit(@Body UnitsBean unit);

    /**
     * Form-encoded, so ucalendarid is sent as a form field rather than in the query.
     */
    @FormUrlEncoded
    @POST("calendar/cancel")
    Observable<Result<String>> cancel(@Field("ucalendarid") String ucalendarid);

    /** type 1：把日历共享给我的人；type 0：我共享给的人。 */
    @GET("calendar/shares")
    Observable<Result<List<OrganizationUser>>> getShares(@Query("type") int type);
}
