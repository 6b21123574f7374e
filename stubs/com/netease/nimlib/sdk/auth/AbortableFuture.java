package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.RequestCallback;

import java.util.function.Consumer;

/** Stand-in for the NIM SDK's AbortableFuture: the call starts when its callback is set. */
public class AbortableFuture<T> {
    private final Consumer<RequestCallback<T>> call;

    AbortableFuture(Consumer<RequestCallback<T>> call) {
        this.call = call;
    }

    public void setCallback(RequestCallback<T> callback) {
        call.accept(callback);
    }
}
