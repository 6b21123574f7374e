/*
 * Retrofit declarations for news, notices and comments. Methods with a bare @GET or @POST take a
 * full URL argument that replaces the base URL, so the caller chooses the server path. The rest
 * resolve against the base URL. Every method returns an Observable that sends the request when
 * subscribed.
 */
package com.branoro.news.rest;

import com.branoro.news.rest.request.GetCommentRequest;
import com.branoro.news.rest.request.SetCommentRequest;
import com.branoro.news.rest.result.DetailResult;
import com.branoro.news.rest.result.NewsAddCommentResult;
import com.branoro.news.rest.result.NewsCommentResult;
import com.branoro.news.rest.result.NewsDetailResult;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.rest.result.TokenResult;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 新闻、公告与评论接口。
 */
public interface NewsRestClient {

    /**
     * The method query parameter selects the operation on the mas/api path, and the access token
     * goes along with it.
     */
    @GET("mas/api")
    Observable<TokenResult> getToken(@Query("method") String method, @Query("accessToken") String accessToken);

    /** 公告：alias 为 mip.news.noticelist，按 fdId 取一条。 */
    @GET("pre.do")
    Observable<List<DetailResult>> getNewsDetailResult(@Query("alias") String alias, @Query("fdId") String fdId);

    /** 公告列表，分页。 */
    @GET("pre.do")
    Observable<List<DetailResult>> getNoticeList(@Query("alias") String alias, @Query("pageNo") String pageNo,
                                                 @Query("rowSize") String rowSize);

    /**
     * langType and fdId are appended to the given URL as query parameters.
     */
    @GET
    Observable<NewsDetailResult> getNewsDetail(@Url String url, @Query("langType") String langType, @Query("fdId") String fdId);

    /**
     * Retrofit leaves null query arguments out of the URL. This is how the recommend tab omits
     * searchType and the list tabs omit keyword.
     */
    @GET
    Observable<NewsListResult> getNewsList(@Url String url, @Query("portalKey") String portalKey,
                                           @Query("langType") String langType, @Query("fdIsNews") String fdIsNews,
                                           @Query("searchType") String searchType, @Query("pageNo") String pageNo,
                                           @Query("rowSize") String rowSize, @Query("keyword") String keyword);

    /**
     * Fetching comments is a POST whose JSON body Gson builds from GetCommentRequest.
     */
    @POST
    Observable<NewsCommentResult> getComment(@Url String url, @Body GetCommentRequest request);

    /**
     * Posting a comment sends SetCommentRequest as JSON to the caller-supplied URL.
     */
    @POST
    Observable<NewsAddCommentResult> addComment(@Url String url, @Body SetCommentRequest request);
}
