/*
 * Singleton wrapper around the "config" SharedPreferences file. Every read and write fetches the
 * preferences through the application context, so it works only after CommonApplication.onCreate
 * has run.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;

/**
 * 全局配置（键值对，保存在 SharedPreferences 中）。
 */
public class ConfigBean {
    private static ConfigBean sInstance;

    public static synchronized ConfigBean getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigBean();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CommonApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return get(key, null);
    }

    public String get(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * @param byUser 为 true 时按当前登录用户区分
     */
    public String get(String key, String def, boolean byUser) {
        // With byUser the key is prefixed by the current uid, so "theme" for uid "u1" is stored as
        // "u1_theme".
        return get(byUser ? MapSDK.getUid() + "_" + key : key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        // A key must keep one type. Reading a key stored as a string through this method throws
        // ClassCastException.
        return prefs().getBoolean(key, def);
    }

    public void config(String key, String value) {
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        prefs().edit().putString(key, value).apply();
    }

    public void config(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
