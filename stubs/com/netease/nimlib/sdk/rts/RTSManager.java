package com.netease.nimlib.sdk.rts;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the NIM SDK's RTSManager (one-to-one data sessions): starting a session gives it
 * an id and reports it started; sessions offered by others are not delivered to this device.
 */
public class RTSManager {
    private static RTSManager sInstance;
    private final List<Observer<RTSData>> incomingObservers = new ArrayList<>();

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

    public String start(String account, List<RTSTunnelType> types, RTSOptions options, RTSNotifyOption notifyOption,
                        RTSCallback<RTSData> callback) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new RTSData(sessionId)));
        return sessionId;
    }
}
