/*
 * Retrofit declaration for the file conversion service, which turns a document into page images.
 */
package com.branoro.news.rest;

import com.branoro.news.rest.result.TransFileResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 附件转换接口：把文档转换为逐页的图片。
 */
public interface NewsFileRestClient {

    /**
     * All three values are sent as query parameters, the access token included.
     */
    @GET("mas-api/restful/fileTrans")
    Observable<TransFileResult> getFileTransUrl(@Query("accessToken") String accessToken,
                                                @Query("extension") String extension, @Query("fileId") String fileId);
}
