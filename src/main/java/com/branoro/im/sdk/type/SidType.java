/*
 * Exposes the three SidManager.Type values as constants so callers can compare SidManager.getType
 * results with them; the private constructor blocks instantiation.
 */
package com.branoro.im.sdk.type;

import com.branoro.im.sdk.manager.SidManager;

/**
 * 会话类型常量，与 SidManager.getType 的返回值比较。
 */
public final class SidType {
    public static final SidManager.Type CONTACT = SidManager.Type.CONTACT;
    public static final SidManager.Type GROUPCHAT = SidManager.Type.GROUPCHAT;
    public static final SidManager.Type SERVICE_NO = SidManager.Type.SERVICE_NO;

    private SidType() {
    }
}
