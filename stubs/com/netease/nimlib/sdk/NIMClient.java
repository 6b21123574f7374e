package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the NIM SDK's entry (the SDK is not served): the services, and the link to the
 * NIM cloud, here the backend's "nim/..." routes at the string resource nim_server_url. A call
 * runs on the SDK's own thread and its answer ({errorCode, errorMsg, value}; errorCode 415 when
 * the cloud is not reached) is handed over on the main thread, as the SDK's callbacks are.
 * While an account is logged in, what other devices sent it through the cloud ("nim/events": calls,
 * acks, hang-ups, whiteboard sessions and data) is fetched every 200 ms and handed to the services.
 */
public class NIMClient {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();
    private static final ExecutorService sThread = Executors.newSingleThreadExecutor();
    private static final OkHttpClient sHttp = new OkHttpClient();
    private static Context sContext;
    private static String sAccount;
    private static java.util.concurrent.ScheduledExecutorService sPoller;

    /**
     * The login info and options are ignored, so no automatic login starts here; the SDK logs in
     * at init when given a LoginInfo.
     */
    public static void init(Context context, com.netease.nimlib.sdk.auth.LoginInfo info, SDKOptions options) {
        sContext = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = sServices.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            sServices.put(clazz, service);
        }
        return (T) service;
    }

    /** The account logged in, or null (stand-in). */
    public static String currentAccount() {
        return sAccount;
    }

    public static synchronized void setCurrentAccount(String account) {
        sAccount = account;
        if (sPoller != null) {
            sPoller.shutdownNow();
            sPoller = null;
        }
        if (account != null) {
            sPoller = Executors.newSingleThreadScheduledExecutor();
            // Each fetch runs on the poller's own thread, and every event is posted to the main
            // thread in the order the cloud listed them.
            sPoller.scheduleWithFixedDelay(() -> {
                JsonObject answer = callSync("nim/events", false, "accid", account);
                if (code(answer) != ResponseCode.RES_SUCCESS) {
                    return;
                }
                for (com.google.gson.JsonElement e : answer.getAsJsonArray("value")) {
                    JsonObject event = e.getAsJsonObject();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // "rts2" is tested before "rts" because every "rts2" type also starts with
                        // "rts".
                        if (event.get("type").getAsString().startsWith("rts2")) {
                            com.netease.nimlib.sdk.rts.RTSManager2.getInstance().onCloudEvent(event);
                        } else if (event.get("type").getAsString().startsWith("rts")) {
                            com.netease.nimlib.sdk.rts.RTSManager.getInstance().onCloudEvent(event);
                        } else {
                            com.netease.nimlib.sdk.avchat.AVChatManager.getInstance().onCloudEvent(event);
                        }
                    });
                }
            }, 0, 200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Sends an event to another account's devices through the cloud (stand-in). */
    public static void send(String to, String type, String id, String data) {
        call("nim/event", true, answer -> { }, "from", sAccount, "to", to, "type", type, "id", id, "data", data);
    }

    /** Asks the cloud; params are name, value pairs (stand-in). */
    public static void call(String path, boolean post, Consumer<JsonObject> answer, String... params) {
        sThread.execute(() -> {
            JsonObject result = callSync(path, post, params);
            new Handler(Looper.getMainLooper()).post(() -> answer.accept(result));
        });
    }

    public static JsonObject callSync(String path, boolean post, String... params) {
        int id = sContext.getResources().getIdentifier("nim_server_url", "string", sContext.getPackageName());
        HttpUrl.Builder url = HttpUrl.get(sContext.getString(id) + path).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            if (post) {
                form.add(params[i], params[i + 1]);
            } else {
                url.addQueryParameter(params[i], params[i + 1]);
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (post) {
            request.post(form.build());
        }
        // Any IO or runtime failure, a bad URL included, becomes errorCode 415 with the
        // exception's text, so callers never see the exception itself.
        try (Response response = sHttp.newCall(request.build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        } catch (IOException | RuntimeException e) {
            JsonObject failure = new JsonObject();
            failure.addProperty("errorCode", 415);
            failure.addProperty("errorMsg", String.valueOf(e));
            return failure;
        }
    }

    public static int code(JsonObject answer) {
        return answer.get("errorCode").getAsInt();
    }
}
