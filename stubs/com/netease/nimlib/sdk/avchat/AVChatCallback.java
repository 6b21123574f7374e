package com.netease.nimlib.sdk.avchat;

/** Stand-in for the NIM SDK's AVChatCallback (the SDK is not served). */
public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
