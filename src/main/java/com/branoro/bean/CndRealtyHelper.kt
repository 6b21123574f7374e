/*
 * Fetches a URL from a proxy endpoint once and opens it in an untitled in-app web page. showUrl
 * checks the device condition and a stored flag, then builds a JSON body with the access token and
 * the user's employee number. It posts that body through a Retrofit client that getClient builds
 * afresh on each call. ToStringConverterFactory reads the response as a plain string. doFinally
 * writes the flag under MAS_API_PROXY_URL, so later calls return early.
 */
package com.branoro.bean

import android.annotation.SuppressLint
import android.content.Context
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.drarezo.util.MMKVExtension
import com.branoro.common.sdk.log.MLog
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.map.sdk.MapSDK
import com.branoro.map.sdk.model.MapUserInfo
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor
import com.branoro.map.sdk.util.SystemUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

object CndRealtyHelper {

    /**
     * Media type given to String request bodies built by ToStringConverterFactory.
     */
    private val MEDIA_TYPE = okhttp3.MediaType.parse("text/plain")
    /**
     * Key of the boolean flag that hasShownUrl reads and doFinally sets to true.
     */
    private const val MAS_API_PROXY_URL ="mas_api_proxy_url"
    /**
     * 展示url
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    @Suppress("Deprecation")
    fun showUrl(context: Context?) {
        if (context == null) return

        // Any Throwable thrown while preparing the request, for example from the MapSDK calls, is
        // dropped here. Failures of the network call itself go to the subscribe error consumer
        // instead.
        try {
            if (!SystemUtil.isCndRealty(context)) return
            // Once the flag is true, nothing is requested again.
            if (hasShownUrl(context)) return

            val token= MapSDK.getAccessToken()
            val userExtras: MapUserInfo.UserExtras = MapSDK.getCurrentUser().getExtras(
                MapUserInfo.UserExtras::class.java)
            val account = userExtras.employeeNumber
            val json = JSONObject().apply {
                put("tocken", token)
                put("userid", account)
            }
            // Retrofit sends a RequestBody parameter as is, so neither registered converter
            // touches this JSON.
            val body: RequestBody =
                RequestBody.create(okhttp3.MediaType.parse("application/json"), json.toString())
            // The alias query value names the proxied operation, and the token is sent again as
            // the access_token query parameter.
            getClient(context)
                .masApiProxy("hr.hrself.anniversaryurl",token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // This runs after success, after error and on dispose, so a failed fetch still
                    // marks the URL as shown.
                    MMKVExtension.memoryKV().putBoolean(context, MAS_API_PROXY_URL, true)
                }
                .subscribe({ output: String? ->
                    if (output != null) {
                        MLog.i("masApiProxy url : $output")
                        val checkUrl: String = output.toLowerCase(Locale.ROOT)
                        if (checkUrl.startsWith("http") && output.trim().isNotEmpty()) {
                            WebHelper.intent(context)
                                .showLoading(false)
                                .from(From.WEB_NO_TITLE)
                                .url(output)
                                .start()
                        }
                    }
                }) { throwable: Throwable ->
                    MLog.e("masApiProxy error : " + throwable.message)

                }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Defaults to false, so the first call on a fresh store proceeds.
     */
    private fun hasShownUrl(context: Context):Boolean {
        return MMKVExtension.memoryKV().getBoolean(context, MAS_API_PROXY_URL, false)
    }

    /**
     * Network interceptors run in the order they are added, on every request of this client.
     */
    private fun getClient(context:Context): CndRealtyClient {
        val builder = OkHttpClient.Builder()
        builder.addNetworkInterceptor(MapRestInterceptor())
        builder.addNetworkInterceptor(StethoInterceptor())
        builder.addNetworkInterceptor(MamLanguageInterceptor())
        val okHttpClient = builder.build()

        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl("https://mobile.example")
            .addConverterFactory(ToStringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        return retrofit.create(CndRealtyClient::class.java)
    }

    class ToStringConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>?,
            retrofit: Retrofit?
        ): Converter<ResponseBody?, String?>? {
            // Returning null lets Retrofit fall through to the next factory for every non-String
            // type.
            if (String::class.java == type) {
                // Reads the whole response body into one String.
                return Converter<ResponseBody?, String?> { value -> value?.string() }
            }
            return null
        }

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>?,
            methodAnnotations: Array<Annotation>?,
            retrofit: Retrofit?
        ): Converter<String?, RequestBody?>? {
            if (String::class.java == type) {
                // Wraps a String parameter as a text/plain body.
                return Converter<String?, RequestBody?> { value -> MEDIA_TYPE.let { RequestBody.create(it, value) } }
            }
            return null
        }
    }

    /**
     * Observable comes from RxJava2CallAdapterFactory, and the String result is produced by
     * ToStringConverterFactory.
     */
    interface CndRealtyClient {
        @POST("mas-api/proxy")
        fun masApiProxy(@Query("alias") alias: String, @Query("access_token") access_token: String, @Body body: RequestBody): Observable<String>
    }
}
