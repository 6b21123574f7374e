/*
 * Holds one shared calendar client, plus a transformer that runs a request on the io thread, turns
 * a failed Result into an error carrying the server message, and delivers the data on the main
 * thread.
 */
package com.branoro.schedule.rest;

import android.content.Context;

import com.branoro.map.sdk.MapSDK;
import com.branoro.schedule.R;
import com.drarezo.http.result.Result;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 日历接口的客户端，以及请求的线程切换与结果检查。
 */
public class ScheduleRest {
    /**
     * Created on the first get and reused after that.
     */
    private static CalendarRestClient sClient;

    /**
     * synchronized so concurrent first calls create a single client; the context is read only on
     * that first call, for the base URL.
     */
    public static synchronized CalendarRestClient get(Context context) {
        if (sClient == null) {
            sClient = MapSDK.createRestClient(context.getString(R.string.schedule_base_url), CalendarRestClient.class);
        }
        return sClient;
    }

    /**
     * 在 io 线程请求，失败时以服务端的 msg 抛出，在主线程收到 data。
     */
    public static <T> ObservableTransformer<Result<T>, T> io() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .map(result -> {
                    // The exception reaches the subscriber's onError, where getMessage returns the
                    // server msg.
                    if (!result.isSuccess()) {
                        throw new IllegalStateException(result.getMsg());
                    }
                    // RxJava 2 rejects null from map, so a successful Result with null data ends
                    // in a NullPointerException error.
                    return result.getData();
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
