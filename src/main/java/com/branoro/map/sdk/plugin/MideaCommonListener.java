package com.branoro.map.sdk.plugin;

/**
 * 网页容器为插件提供的操作。
 */
public interface MideaCommonListener {
    /**
     * 退出登录，回到登录页。
     *
     * @param shouldClear 是否同时清除保存的密码
     */
    void logout(boolean shouldClear);
}
