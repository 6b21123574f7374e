/*
 * OkHttp interceptor that sets Accept-Language on every request from the device's current default
 * locale.
 */
package com.branoro.map.sdk.rest.interceptor;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 为请求带上当前语言（Accept-Language）。
 */
public class MamLanguageInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The locale is read per request, so a language change applies to the next call. header()
        // replaces any existing Accept-Language value.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build());
    }
}
