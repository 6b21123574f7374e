package com.netease.nimlib.sdk.rts;

/** Stand-in for the NIM SDK's RTSCallback (the SDK is not served). */
public interface RTSCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
