package com.branoro.common.sdk.util;

/**
 * 应用常量。
 */
public class URL {
    /** 宿主包名，宿主页面的隐式 action 以它为前缀 */
    public static final String APP_PACKAGE_NAME = "com.branoro.connect";
}
