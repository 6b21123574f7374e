/*
 * Central access point for the IM SDK. getManager lazily creates one instance per manager class by
 * reflection and keeps it for the process. rest lazily builds one Retrofit client from the
 * im_base_url resource. check and execute turn a server Result into its data, or into an exception
 * carrying the server's message; managers use check for Observable calls and execute for blocking
 * ones.
 */
package com.branoro.im.sdk;

import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.rest.IMRestClient;
import com.branoro.map.sdk.MapSDK;
import com.drarezo.http.result.Result;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * IM SDK 入口：MIMClient.getManager(XxxManager.class) 取各管理器（进程内单例）。
 */
public class MIMClient {
    /**
     * A plain HashMap; every read and write happens inside the synchronized getManager.
     */
    private static final Map<Class<?>, Object> sManagers = new HashMap<>();
    private static IMRestClient sRestClient;

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getManager(Class<T> clazz) {
        Object manager = sManagers.get(clazz);
        if (manager == null) {
            try {
                // Requires a no-argument constructor; setAccessible lets the managers keep theirs
                // package-private.
                java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                manager = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // Classes without such a constructor, or that cannot be created, end here; nothing
                // is cached for them.
                throw new IllegalArgumentException("not an IM manager: " + clazz.getName(), e);
            }
            sManagers.put(clazz, manager);
        }
        return (T) manager;
    }

    public static synchronized IMRestClient rest() {
        if (sRestClient == null) {
            sRestClient = MapSDK.createRestClient(
                    CommonApplication.getAppContext().getString(R.string.im_base_url), IMRestClient.class);
        }
        return sRestClient;
    }

    /** 服务端返回的数据；失败时以服务端的 msg 抛出。 */
    public static <T> T check(Result<T> result) {
        // A null body, as Retrofit gives for a non-2xx response, yields "no answer"; an
        // unsuccessful one yields the server's msg.
        if (result == null || !result.isSuccess()) {
            throw new IllegalStateException(result == null ? "no answer" : result.getMsg());
        }
        return result.getData();
    }

    /** 同步执行请求（在工作线程调用）。 */
    public static <T> T execute(Call<Result<T>> call) throws IOException {
        // Blocks the calling thread; I/O failures propagate as IOException, and server failures as
        // IllegalStateException from check.
        Response<Result<T>> response = call.execute();
        return check(response.body());
    }
}
