/*
 * OkHttp interceptor that copies the current access token from MapSDK into an access_token header
 * on each request.
 */
package com.branoro.map.sdk.rest.interceptor;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为平台请求带上登录用户的 access_token。
 */
public class MapRestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = MapSDK.getAccessToken();
        // With no token, for example before login, the request goes out without the header.
        // header() overwrites any existing access_token rather than adding a second one.
        if (token != null) {
            builder.header("access_token", token);
        }
        return chain.proceed(builder.build());
    }
}
