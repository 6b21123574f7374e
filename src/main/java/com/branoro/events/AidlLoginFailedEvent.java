package com.branoro.events;

/**
 * 网页端发起的登录（IModule.login / pwdLogin）失败。
 */
public class AidlLoginFailedEvent {
}
