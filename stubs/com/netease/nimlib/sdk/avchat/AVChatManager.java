package com.netease.nimlib.sdk.avchat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the NIM SDK's AVChatManager, for multi-party channels: the camera and microphone
 * are flags (no media); a channel lives in the NIM cloud stand-in, which this device joins and
 * leaves as the logged-in account. While in a channel it asks the cloud each second who else is
 * in it and with the camera on, and reports the changes as users joined/left and video on/off.
 * One-to-one calls go through the cloud's relay (NIMClient.send): the call, the callee's answer,
 * the hang-up and the control commands reach the peer's devices, whose observers are told.
 */
public class AVChatManager {
    private static AVChatManager sInstance;
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    private final List<Observer<AVChatControlEvent>> controlObservers = new ArrayList<>();
    private final List<Observer<AVChatData>> incomingCallObservers = new ArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private AVChatSurfaceViewRenderer localRender;
    private AVChatCameraCapturer capturer;
    private boolean rtc;
    private boolean video;
    private boolean previewing;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean speaker = true;
    private String channel;
    private Map<String, Boolean> others = new HashMap<>();
    private ScheduledExecutorService poller;
    private final Map<Long, String> calls = new HashMap<>();
    private final List<Observer<AVChatCalleeAckEvent>> calleeAckObservers = new ArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    private final java.util.Set<Long> incoming = new java.util.HashSet<>();
    private long accepted;

    public static synchronized AVChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new AVChatManager();
        }
        return sInstance;
    }

    /** The permissions calls need that are not granted yet. */
    public static List<String> checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public boolean enableRtc() {
        rtc = true;
        return true;
    }

    /** Ends the device's media: the camera, and the mute and speaker settings go back to their defaults. */
    public boolean disableRtc() {
        rtc = false;
        video = false;
        previewing = false;
        audioMuted = false;
        videoMuted = false;
        speaker = true;
        return true;
    }

    public boolean enableVideo() {
        video = rtc;
        return video;
    }

    public boolean setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
        return true;
    }

    public boolean startVideoPreview() {
        previewing = video && capturer != null;
        return previewing;
    }

    public boolean stopVideoPreview() {
        previewing = false;
        return true;
    }

    /**
     * The mirror and scaling arguments are ignored and nothing is drawn: the render is only kept,
     * while the SDK draws the local camera into it.
     */
    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }

    /**
     * Values are only stored; nothing in this stub reads them, while the SDK configures the
     * session with them.
     */
    public <T> void setParameter(AVChatParameters.Key<T> key, T value) {
        parameters.put(key.name, value);
    }

    public void createRoom(String roomName, String extra, AVChatCallback<AVChatChannelInfo> callback) {
        // The extra is not sent, and the channel info returned holds nothing from the cloud's
        // answer.
        NIMClient.call("nim/channel/create", true, answer -> {
            if (NIMClient.code(answer) == ResponseCode.RES_SUCCESS) {
                callback.onSuccess(new AVChatChannelInfo());
            } else {
                fail(callback, answer);
            }
        }, "name", roomName);
    }

    public void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        // The type is not sent, so the cloud cannot tell an audio join from a video join.
        NIMClient.call("nim/channel/join", true, answer -> {
            if (NIMClient.code(answer) != ResponseCode.RES_SUCCESS) {
                fail(callback, answer);
                return;
            }
            channel = roomName;
            others = new HashMap<>();
            // The chat id is the room name's hash masked to a non-negative value (a hash of -1
            // gives 2147483647), so every join of one room gets the same id; the joined-channel
            // report carries no file paths and zero elapsed time.
            callback.onSuccess(new AVChatData(roomName.hashCode() & 0x7fffffffL, answer.get("value").getAsLong(), null));
            for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
                observer.onJoinedChannel(ResponseCode.RES_SUCCESS, null, null, 0);
            }
            poll(roomName);
        }, "name", roomName, "accid", NIMClient.currentAccount());
    }

    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        if (poller != null) {
            poller.shutdownNow();
        }
        // The channel is cleared before the cloud answers, so update drops any poll results for
        // this room still in flight; the callback succeeds whatever the answer.
        channel = null;
        localRender = null;
        remoteRenders.clear();
        NIMClient.call("nim/channel/leave", true, answer -> {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }, "name", roomName, "accid", String.valueOf(NIMClient.currentAccount()));
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        // Ids of one-to-one calls are relayed to the peer first; otherwise, in a channel, any
        // command but NOTIFY_VIDEO_ON turns this account's camera off in the cloud.
        if (calls.containsKey(chatId)) {
            NIMClient.send(calls.get(chatId), "control", String.valueOf(chatId), String.valueOf(command));
            if (callback != null) {
                main.post(() -> callback.onSuccess(null));
            }
            return;
        }
        if (channel == null) {
            if (callback != null) {
                callback.onFailed(ResponseCode.RES_ENOTEXIST);
            }
            return;
        }
        NIMClient.call("nim/channel/video", true, answer -> {
            if (callback != null && NIMClient.code(answer) == ResponseCode.RES_SUCCESS) {
                callback.onSuccess(null);
            } else if (callback != null) {
                fail(callback, answer);
            }
        }, "name", channel, "accid", NIMClient.currentAccount(), "on", String.valueOf(command == AVChatControlCommand.NOTIFY_VIDEO_ON));
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
    }

    public boolean isLocalVideoMuted() {
        return videoMuted;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    /** Remote audio is never muted on this device (nothing here mutes it). */
    public boolean isRemoteAudioMuted(String account) {
        return false;
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        observe(stateObservers, observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        observe(controlObservers, observer, register);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        observe(incomingCallObservers, observer, register);
    }

    /** Calls an account; the data (with the chat id) comes back at once, the answer as a callee ack. */
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        // The id keeps the low 47 bits of the nanosecond clock, so it is positive and fits the
        // event's decimal id string.
        long chatId = System.nanoTime() & 0x7fffffffffffL;
        calls.put(chatId, account);
        NIMClient.send(account, "call", String.valueOf(chatId), type.name() + "|" + (option == null ? "" : option.extendMessage));
        AVChatData data = new AVChatData(chatId, account, type, option == null ? null : option.extendMessage);
        main.post(() -> callback.onSuccess(data));
    }

    public void accept2(long chatId, AVChatCallback<Void> callback) {
        accepted = chatId;
        NIMClient.send(calls.get(chatId), "ack", String.valueOf(chatId), "agree");
        main.post(() -> callback.onSuccess(null));
    }

    /** Before the callee accepted, its hang-up is a refusal. */
    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        String peer = calls.remove(chatId);
        if (peer != null) {
            // A callee that hangs up a call it never accepted sends a rejecting ack, which the
            // caller sees as a refusal rather than a hang-up.
            boolean refuse = incoming.contains(chatId) && accepted != chatId;
            NIMClient.send(peer, refuse ? "ack" : "hangup", String.valueOf(chatId), "reject");
        }
        if (callback != null) {
            main.post(() -> callback.onSuccess(null));
        }
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        observe(calleeAckObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        observe(hangUpObservers, observer, register);
    }

    /** What a peer's device sent this account (called by NIMClient on the main thread). */
    public void onCloudEvent(JsonObject event) {
        long chatId = Long.parseLong(event.get("id").getAsString());
        String from = event.get("from").getAsString();
        String data = event.get("data").getAsString();
        switch (event.get("type").getAsString()) {
            case "call":
                calls.put(chatId, from);
                incoming.add(chatId);
                String[] f = data.split("\\|", 2);
                AVChatData call = new AVChatData(chatId, from, AVChatType.valueOf(f[0]), f.length > 1 ? f[1] : null);
                notify(incomingCallObservers, call);
                break;
            case "ack":
                if (!"agree".equals(data)) {
                    calls.remove(chatId);
                }
                AVChatCalleeAckEvent ack = new AVChatCalleeAckEvent(chatId, from, "agree".equals(data));
                notify(calleeAckObservers, ack);
                break;
            case "hangup":
                calls.remove(chatId);
                notify(hangUpObservers, new AVChatCommonEvent(chatId, from));
                break;
            case "control":
                AVChatControlEvent control = new AVChatControlEvent(from, Byte.parseByte(data));
                notify(controlObservers, control);
                break;
            // Event types not listed here are dropped.
            default:
        }
    }

    private void poll(String roomName) {
        if (poller != null) {
            poller.shutdownNow();
        }
        poller = Executors.newSingleThreadScheduledExecutor();
        poller.scheduleWithFixedDelay(() -> {
            JsonObject answer = NIMClient.callSync("nim/channel", false, "name", roomName);
            int code = NIMClient.code(answer);
            // A 404 means the channel is gone, so the empty map makes every known user leave.
            if (code == ResponseCode.RES_SUCCESS || code == ResponseCode.RES_ENOTEXIST) {
                Map<String, Boolean> now = new HashMap<>();
                if (code == ResponseCode.RES_SUCCESS) {
                    for (Map.Entry<String, com.google.gson.JsonElement> e : answer.getAsJsonObject("value").entrySet()) {
                        now.put(e.getKey(), e.getValue().getAsBoolean());
                    }
                }
                now.remove(NIMClient.currentAccount());
                main.post(() -> update(roomName, now));
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void update(String roomName, Map<String, Boolean> now) {
        if (!roomName.equals(channel)) {
            return;
        }
        Map<String, Boolean> before = others;
        others = now;
        for (String account : before.keySet()) {
            if (!now.containsKey(account)) {
                for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
                    observer.onUserLeave(account, 0);
                }
            }
        }
        for (Map.Entry<String, Boolean> e : now.entrySet()) {
            if (!before.containsKey(e.getKey())) {
                for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
                    observer.onUserJoined(e.getKey());
                }
            }
            // A newcomer counts as having video on, so only a user who joins with the camera off
            // fires an event; a known user fires one when the flag flips.
            if (!e.getValue().equals(before.containsKey(e.getKey()) ? before.get(e.getKey()) : Boolean.TRUE)) {
                AVChatControlEvent event = new AVChatControlEvent(e.getKey(), e.getValue()
                        ? AVChatControlCommand.NOTIFY_VIDEO_ON : AVChatControlCommand.NOTIFY_VIDEO_OFF);
                notify(controlObservers, event);
            }
        }
    }

    private static <T> void observe(List<T> observers, T observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    private static <T> void notify(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.onEvent(event);
        }
    }

    private static void fail(AVChatCallback<?> callback, JsonObject answer) {
        if (NIMClient.code(answer) == 415) {
            callback.onException(new IOException(answer.get("errorMsg").getAsString()));
        } else {
            callback.onFailed(NIMClient.code(answer));
        }
    }
}
