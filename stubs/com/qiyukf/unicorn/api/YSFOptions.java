package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.event.SDKEvents;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): the options given to
 * {@link Unicorn#init}; sdkEvents names the app's event handlers.
 */
public class YSFOptions {
    public SDKEvents sdkEvents;
}
