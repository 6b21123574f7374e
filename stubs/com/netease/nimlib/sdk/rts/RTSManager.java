package com.netease.nimlib.sdk.rts;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSOptions;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the NIM SDK's RTSManager (one-to-one data sessions) over the cloud's relay
 * (NIMClient.send): a session started here is offered to the peer's devices ("rts"); their
 * answer ("rtsack"), data ("rtsdata") and close ("rtsclose") come back to this session's observers.
 */
public class RTSManager {
    private static RTSManager sInstance;
    private final List<Observer<RTSData>> incomingObservers = new ArrayList<>();
    /** "kind|sessionId" to the observers of that kind */
    private final Map<String, List<Object>> observers = new HashMap<>();
    /** session to peer account */
    private final Map<String, String> sessions = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized RTSManager getInstance() {
        if (sInstance == null) {
            sInstance = new RTSManager();
        }
        return sInstance;
    }

    public void observeIncomingSession(Observer<RTSData> observer, boolean register) {
        incomingObservers.remove(observer);
        if (register) {
            incomingObservers.add(observer);
        }
    }

    /**
     * Unlike the SDK, whose callback can also report failure or an exception, this stub always
     * reports success on the next main-loop turn. It does not wait for the peer or the server, and
     * it ignores the tunnel types and both option objects. The session id is a random UUID with
     * its dashes removed, and the peer is recorded so that later accept, sendData and close calls
     * can find it.
     */
    public String start(String account, List<RTSTunnelType> types, RTSOptions options, RTSNotifyOption notifyOption,
                        RTSCallback<RTSData> callback) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, account);
        NIMClient.send(account, "rts", sessionId, "");
        main.post(() -> callback.onSuccess(new RTSData(sessionId)));
        return sessionId;
    }

    /**
     * Unlike the SDK, this stub ignores the options and always reports success. If the session id
     * is unknown, the ack is sent to a null account.
     */
    public void accept(String sessionId, RTSOptions options, RTSCallback<Boolean> callback) {
        NIMClient.send(sessions.get(sessionId), "rtsack", sessionId, "agree");
        main.post(() -> callback.onSuccess(true));
    }

    public void close(String sessionId, RTSCallback<Void> callback) {
        String peer = sessions.remove(sessionId);
        if (peer != null) {
            NIMClient.send(peer, "rtsclose", sessionId, "");
        }
        main.post(() -> callback.onSuccess(null));
    }

    public boolean sendData(RTSTunData data) {
        String peer = sessions.get(data.getSessionId());
        if (peer != null) {
            NIMClient.send(peer, "rtsdata", data.getSessionId(), new String(data.getData(), 0, data.getLength(), StandardCharsets.UTF_8));
        }
        return peer != null;
    }

    /**
     * The body is empty, so this stub never switches the audio output, unlike the SDK, which sets
     * speaker or earpiece for the session's audio.
     */
    public void setSpeaker(String sessionId, boolean on) {
    }

    public void observeCalleeAckNotification(String sessionId, Observer<RTSCalleeAckEvent> observer, boolean register) {
        observe("ack", sessionId, observer, register);
    }

    /**
     * Observers registered here are never called, because onCloudEvent produces no "online"
     * events.
     */
    public void observeOnlineAckNotification(String sessionId, Observer<RTSOnlineAckEvent> observer, boolean register) {
        observe("online", sessionId, observer, register);
    }

    /**
     * Channel-state observers of this one-to-one manager are never called: nothing here notifies
     * the "channel" kind.
     */
    public void observeChannelState(String sessionId, RTSChannelStateObserver observer, boolean register) {
        observe("channel", sessionId, observer, register);
    }

    public void observeHangUpNotification(String sessionId, Observer<RTSCommonEvent> observer, boolean register) {
        observe("close", sessionId, observer, register);
    }

    public void observeReceiveData(String sessionId, Observer<RTSTunData> observer, boolean register) {
        observe("data", sessionId, observer, register);
    }

    /**
     * Never notified in this stub, unlike the SDK, which reports a session that went unanswered.
     */
    public void observeTimeoutNotification(String sessionId, Observer<RTSTimeOutEvent> observer, boolean register) {
        observe("timeout", sessionId, observer, register);
    }

    /**
     * Control observers are stored but never called, since no control event is ever relayed.
     */
    public void observeControlNotification(String sessionId, Observer<RTSControlEvent> observer, boolean register) {
        observe("control", sessionId, observer, register);
    }

    /** What the peer's device sent (called by NIMClient on the main thread). */
    public void onCloudEvent(JsonObject event) {
        String sessionId = event.get("id").getAsString();
        String from = event.get("from").getAsString();
        switch (event.get("type").getAsString()) {
            case "rts":
                sessions.put(sessionId, from);
                for (Observer<RTSData> observer : new ArrayList<>(incomingObservers)) {
                    observer.onEvent(new RTSData(sessionId));
                }
                break;
            case "rtsack":
                boolean agree = "agree".equals(event.get("data").getAsString());
                // The ack always says the tunnel is ready, whatever the peer's state.
                notify("ack", sessionId, new RTSCalleeAckEvent(agree ? RTSEventType.CALLEE_ACK_AGREE : RTSEventType.CALLEE_ACK_REJECT, true));
                break;
            case "rtsdata":
                byte[] bytes = event.get("data").getAsString().getBytes(StandardCharsets.UTF_8);
                notify("data", sessionId, new RTSTunData(sessionId, from, bytes, bytes.length));
                break;
            case "rtsclose":
                sessions.remove(sessionId);
                notify("close", sessionId, new RTSCommonEvent(sessionId));
                break;
            default:
        }
    }

    private void observe(String kind, String sessionId, Object observer, boolean register) {
        List<Object> list = observers.computeIfAbsent(kind + "|" + sessionId, k -> new ArrayList<>());
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void notify(String kind, String sessionId, T event) {
        for (Object observer : new ArrayList<>(observers.getOrDefault(kind + "|" + sessionId, new ArrayList<>()))) {
            ((Observer<T>) observer).onEvent(event);
        }
    }
}
