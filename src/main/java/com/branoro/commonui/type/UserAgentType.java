/*
 * Passed to WebHelper.userAgent, which stores it as an intent extra.
 */
package com.branoro.commonui.type;

/**
 * 网页容器的 User-Agent 类型，附加在系统 User-Agent 之后。
 */
public enum UserAgentType {
    AppStore,
    IMPush
}
