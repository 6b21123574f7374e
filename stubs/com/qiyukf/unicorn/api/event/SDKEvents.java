package com.qiyukf.unicorn.api.event;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): the app's event handlers.
 */
public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
