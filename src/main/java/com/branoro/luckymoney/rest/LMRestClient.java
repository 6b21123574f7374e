/*
 * Declares the red-packet send request as a form POST that returns an Observable of the server
 * Result. A Factory builds one shared instance through MapSDK.createRestClient.
 */
package com.branoro.luckymoney.rest;

import android.content.Context;

import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.LMData;
import com.branoro.map.sdk.MapSDK;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 红包接口。
 */
public interface LMRestClient {

    /** 发红包：type 见 LMType.getCode()；拼手气时 amount 为总额，普通红包为单个金额（元）。 */
    @FormUrlEncoded
    @POST("lm/send")
    Observable<Result<LMData>> send(@Field("type") int type, @Field("sid") String sid, @Field("toUid") String toUid,
                                    @Field("toAppKey") String toAppKey, @Field("amount") String amount,
                                    @Field("quantity") int quantity, @Field("message") String message);

    class Factory {
        private static LMRestClient sClient;

        /**
         * Creates the client on first use from the lm_base_url string resource; being
         * synchronized, concurrent first calls still share one instance.
         */
        public static synchronized LMRestClient get(Context context) {
            if (sClient == null) {
                sClient = MapSDK.createRestClient(context.getString(R.string.lm_base_url), LMRestClient.class);
            }
            return sClient;
        }
    }
}
