package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's Observer (the SDK is not served). */
public interface Observer<T> {
    void onEvent(T t);
}
