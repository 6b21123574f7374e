/*
 * Callback for network connectivity changes that returns a boolean to its caller.
 */
package com.branoro.avchat.rts.multi.doodle;

public interface OnlineStatusObserver {

    /**
     * 网络状态改变监听
     *
     * @param connected 网络是否连接
     */
    boolean onNetWorkChange(boolean connected);
}
