package com.qiyukf.unicorn.api.event;

import android.content.Context;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): an app's handler of one event.
 */
public interface UnicornEventBase<T> {
    void onEvent(T entry, Context context, EventCallback<T> callback);
}
