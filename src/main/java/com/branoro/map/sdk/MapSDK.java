/*
 * Holds the signed-in user's uid, access token and profile in static fields, loading them from
 * private SharedPreferences in init and writing them back after login. init must run first,
 * because the preferences and the platform client use the application context it stores. login
 * chains the token request and the profile request. logout clears both memory and storage, and
 * both init and logout release ModuleBean, which holds the current user's module database.
 */
package com.branoro.map.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.connect.R;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.drarezo.http.result.Result;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 平台 SDK 入口：登录、当前用户与平台接口。登录状态保存在 SharedPreferences 中，重启后仍在。
 */
public class MapSDK {
    private static final String PREFS = "map_sdk";
    private static Context sContext;
    private static MapRestClient sRestClient;
    private static String sUid;
    private static String sAccessToken;
    private static MapUserInfo sCurrentUser;

    /**
     * Releasing ModuleBean first closes any database opened for a previous user before the saved
     * uid is reloaded.
     */
    public static void init(Context context) {
        ModuleBean.release();
        sContext = context.getApplicationContext();
        SharedPreferences sp = prefs();
        sUid = sp.getString("uid", null);
        sAccessToken = sp.getString("access_token", null);
        // The default is the JSON text null, which Gson parses to a null user, so isLogin is false
        // when nothing was saved.
        sCurrentUser = new Gson().fromJson(sp.getString("user", "null"), MapUserInfo.class);
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds the platform client once, from the context stored by init.
     */
    public static synchronized MapRestClient provideMapRestClient(Context context) {
        if (sRestClient == null) {
            sRestClient = createRestClient(sContext.getString(R.string.map_base_url), MapRestClient.class);
        }
        return sRestClient;
    }

    /**
     * 各模块的 Retrofit 接口：带登录用户 access_token（MapRestInterceptor）、Gson 与 RxJava2。
     */
    public static <T> T createRestClient(String baseUrl, Class<T> service) {
        // Each call builds a new OkHttp client and Retrofit instance; the callers in this code
        // keep the returned client rather than calling again.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new MapRestInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * 账号密码登录，成功后取用户信息并保存，发 LoginEvent；失败时以服务端的 msg 抛出，原来的登录不变。
     */
    public static Observable<MapUserInfo> login(String account, String password) {
        MapRestClient client = provideMapRestClient(sContext);
        // The previous uid and token are kept so that a failure anywhere in the chain restores
        // them in doOnError.
        String uid = sUid, accessToken = sAccessToken;
        return client.login(account, password)
                .map(MapSDK::check)
                .flatMap(token -> {
                    // The new token is stored before getUserInfo, so that request goes out with it
                    // through the interceptor.
                    sUid = token.getUid();
                    sAccessToken = token.getAccessToken();
                    return client.getUserInfo();
                })
                .map(MapSDK::check)
                .doOnNext(user -> {
                    sCurrentUser = user;
                    // Credentials are persisted only after the profile arrives, so a login that
                    // fails at the second step leaves storage unchanged.
                    prefs().edit().putString("uid", sUid).putString("access_token", sAccessToken)
                            .putString("account", account).putString("user", new Gson().toJson(user)).apply();
                    // The password is kept encrypted in ConfigBean, where
                    // ModuleBean.getAutoLoginObservable reads it back to log in again.
                    ConfigBean.getInstance().config("user_password", AlgorithmUtil.MdCipher.encryptString(password));
                    EventBus.getDefault().post(new LoginEvent(MdEvent.Status.Success));
                })
                .doOnError(e -> {
                    sUid = uid;
                    sAccessToken = accessToken;
                });
    }

    /**
     * Turns a failed Result into an exception carrying the server message, which ends the Rx chain
     * with onError.
     */
    private static <T> T check(Result<T> result) {
        if (!result.isSuccess()) {
            throw new IllegalStateException(result.getMsg());
        }
        return result.getData();
    }

    public static void logout() {
        clear();
    }

    private static void clear() {
        ModuleBean.release();
        sUid = null;
        sAccessToken = null;
        sCurrentUser = null;
        // The saved account is left in place, so getLastAccount still returns it after logout.
        prefs().edit().remove("uid").remove("access_token").remove("user").apply();
    }

    public static boolean isLogin() {
        // Both a token and a profile are required, so a token without a fetched user does not
        // count as logged in.
        return sAccessToken != null && sCurrentUser != null;
    }

    public static String getUid() {
        return sUid;
    }

    public static String getAccessToken() {
        return sAccessToken;
    }

    public static MapUserInfo getCurrentUser() {
        return sCurrentUser;
    }

    /**
     * 上次登录的账号。
     */
    public static String getLastAccount() {
        return prefs().getString("account", "");
    }

    public static boolean isDebug() {
        return false;
    }

    /** 应用下载任务（网络变化时暂停，由用户决定继续或取消） */
    public static void pauseDownloadTask() {
        ModuleBean.getInstance(sContext).pauseDownloadTask();
    }

    public static boolean hasDownloadTask() {
        return ModuleBean.getInstance(sContext).hasDownloadTask();
    }

    public static void clearDownloadTask() {
        ModuleBean.getInstance(sContext).clearDownloadTask();
    }

    public static void resumeDownloadTask() {
        ModuleBean.getInstance(sContext).resumeDownloadTask();
    }
}
