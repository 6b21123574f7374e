package com.netease.nimlib.sdk.rts;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the NIM SDK's RTSManager2 (multi-party data sessions): joining registers this
 * account in the session at the NIM cloud (backend "nim/rts2/..."), and the data tunnel connects
 * once it is registered. Data sent goes through the cloud to the session's other members (or to
 * the one account named); what others sent arrives with the cloud events (type "rts2data").
 */
public class RTSManager2 {
    private static RTSManager2 sInstance;
    private final Map<String, List<Observer<RTSTunData>>> receivers = new HashMap<>();
    private final Map<String, List<RTSChannelStateObserver>> channelObservers = new HashMap<>();
    private final Set<String> joined = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized RTSManager2 getInstance() {
        if (sInstance == null) {
            sInstance = new RTSManager2();
        }
        return sInstance;
    }

    /**
     * Unlike the SDK, which creates the session at the server, this stub ignores the id and extra
     * and always reports success.
     */
    public void createSession(String sessionId, String extra, RTSCallback<Void> callback) {
        main.post(() -> callback.onSuccess(null));
    }

    /**
     * recordAudio is ignored here.
     */
    public void joinSession(String sessionId, boolean recordAudio, RTSCallback<RTSData> callback) {
        joined.add(sessionId);
        // onSuccess runs whatever the cloud answers, so a failed join shows only in the code
        // passed to onConnectResult, unlike the SDK, whose callback would report the failure.
        NIMClient.call("nim/rts2/join", true, answer -> {
            callback.onSuccess(new RTSData(sessionId));
            main.post(() -> {
                for (RTSChannelStateObserver observer : list(channelObservers, sessionId)) {
                    observer.onConnectResult(sessionId, RTSTunnelType.DATA, sessionId.hashCode(), NIMClient.code(answer), null);
                }
            });
        }, "id", sessionId, "accid", NIMClient.currentAccount());
    }

    public void leaveSession(String sessionId, RTSCallback<Void> callback) {
        if (joined.remove(sessionId)) {
            NIMClient.call("nim/rts2/leave", true, answer -> { }, "id", sessionId, "accid", NIMClient.currentAccount());
        }
        if (callback != null) {
            main.post(() -> callback.onSuccess(null));
        }
    }

    public boolean sendData(RTSTunData data) {
        if (!joined.contains(data.getSessionId())) {
            return false;
        }
        NIMClient.call("nim/rts2/data", true, answer -> { }, "id", data.getSessionId(), "from", NIMClient.currentAccount(),
                "to", data.getAccount() == null ? "" : data.getAccount(),
                "data", new String(data.getData(), 0, data.getLength(), StandardCharsets.UTF_8));
        return true;
    }

    /** An event the cloud relayed to this account (stand-in). */
    public void onCloudEvent(JsonObject event) {
        String sessionId = event.get("id").getAsString();
        byte[] bytes = event.get("data").getAsString().getBytes(StandardCharsets.UTF_8);
        if (joined.contains(sessionId)) {
            for (Observer<RTSTunData> observer : list(receivers, sessionId)) {
                observer.onEvent(new RTSTunData(sessionId, event.get("from").getAsString(), bytes, bytes.length));
            }
        }
    }

    public void observeReceiveData(String sessionId, Observer<RTSTunData> observer, boolean register) {
        observe(receivers, sessionId, observer, register);
    }

    public void observeChannelState(String sessionId, RTSChannelStateObserver observer, boolean register) {
        observe(channelObservers, sessionId, observer, register);
    }

    private static <T> void observe(Map<String, List<T>> map, String sessionId, T observer, boolean register) {
        List<T> list = map.computeIfAbsent(sessionId, k -> new ArrayList<>());
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    private static <T> List<T> list(Map<String, List<T>> map, String sessionId) {
        return new ArrayList<>(map.getOrDefault(sessionId, new ArrayList<>()));
    }
}
