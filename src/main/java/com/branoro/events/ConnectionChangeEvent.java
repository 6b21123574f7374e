/*
 * Event holding one network type code, set at construction and never changed.
 */
package com.branoro.events;

/**
 * 网络变化：-1 无网络，1 WIFI，0 移动数据。
 */
public class ConnectionChangeEvent {
    private final int type;

    public ConnectionChangeEvent(int type) {
        this.type = type;
    }
}
