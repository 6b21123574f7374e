/*
 * Passed to WebHelper.from, which stores it as an intent extra.
 */
package com.branoro.commonui.type;

/**
 * 打开网页容器的来源：MAIN 带标题栏，WEB_NO_TITLE 不带标题栏。
 */
public enum From {
    MAIN,
    WEB_NO_TITLE
}
