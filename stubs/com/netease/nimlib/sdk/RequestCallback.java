package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's RequestCallback (the SDK is not served). */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
