package com.qiyukf.unicorn.api.event;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): lets a handler answer an event.
 */
public interface EventCallback<T> {
}
