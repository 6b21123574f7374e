/*
 * Lazily builds and caches one Retrofit-backed AVChatClient behind a process-wide singleton.
 * getInstance creates the holder on first use. getClient then assembles an OkHttp client with
 * three network interceptors and reads the base URL from AVChatSDK. It adds Gson conversion and an
 * RxJava2 call adapter, so the interface's Observable methods work. Every later call returns the
 * same client instance.
 */
package com.branoro.avchat.rest;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.avchat.AVChatSDK;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AVChatBean {
    private AVChatClient mAVChatClient;
    private static AVChatBean sAVChatBean;

    private AVChatBean() {

    }

    public static AVChatBean getInstance() {
        if (sAVChatBean == null) {
            sAVChatBean = new AVChatBean();
        }
        return sAVChatBean;
    }

    public AVChatClient getClient(Context context) {

        if (mAVChatClient == null) {
            OkHttpClient.Builder builder =
                    new OkHttpClient.Builder();
            builder.addNetworkInterceptor(new MapRestInterceptor()).addNetworkInterceptor(new StethoInterceptor()).addNetworkInterceptor(new MamLanguageInterceptor());
            OkHttpClient client = builder.build();

            // The base URL is read only on the first getClient call, so a later change to it does
            // not reach the cached client.
            String url = AVChatSDK.getAvChatBaseUrl();
            mAVChatClient = new Retrofit.Builder().client(client)
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                    .create(AVChatClient.class);
        }

        return mAVChatClient;
    }
}
