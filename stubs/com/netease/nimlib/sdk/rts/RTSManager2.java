package com.netease.nimlib.sdk.rts;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the NIM SDK's RTSManager2 (multi-party data sessions): sessions are created and
 * joined on this device, whose data tunnel connects at once. Data sent in a joined session is
 * accepted but not carried to the other members' devices, so no data is ever received.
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

    public void createSession(String sessionId, String extra, RTSCallback<Void> callback) {
        main.post(() -> callback.onSuccess(null));
    }

    public void joinSession(String sessionId, boolean recordAudio, RTSCallback<RTSData> callback) {
        joined.add(sessionId);
        main.post(() -> {
            callback.onSuccess(new RTSData(sessionId));
            main.post(() -> {
                for (RTSChannelStateObserver observer : list(channelObservers, sessionId)) {
                    observer.onConnectResult(sessionId, RTSTunnelType.DATA, sessionId.hashCode(), 200, null);
                }
            });
        });
    }

    public void leaveSession(String sessionId, RTSCallback<Void> callback) {
        joined.remove(sessionId);
        if (callback != null) {
            main.post(() -> callback.onSuccess(null));
        }
    }

    public boolean sendData(RTSTunData data) {
        return joined.contains(data.getSessionId());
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
