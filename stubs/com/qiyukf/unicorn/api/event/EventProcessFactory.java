package com.qiyukf.unicorn.api.event;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): gives the app's handler for an
 * event type ({@link #EVENT_CONNECTION_RESULT}: the result of a request for staff), or null.
 */
public interface EventProcessFactory {
    int EVENT_CONNECTION_RESULT = 1;

    UnicornEventBase eventOf(int eventType);
}
