/*
 * Stores one JSON-serialized value in private SharedPreferences. createExtra overwrites any
 * earlier value, and getExtra reads it then removes it, so each value is handed out at most once.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 打开网页模块前留给它的参数（JSON），网页容器打开模块时取走一次即清除。
 */
public class PluginBean {
    private static PluginBean sInstance;
    private final SharedPreferences mPrefs;

    private PluginBean(Context context) {
        mPrefs = context.getSharedPreferences("plugin_extra", Context.MODE_PRIVATE);
    }

    public static synchronized PluginBean getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginBean(context.getApplicationContext());
        }
        return sInstance;
    }

    public void createExtra(Object extra) {
        mPrefs.edit().putString("extra", new Gson().toJson(extra)).apply();
    }

    /** 取走留下的参数，没有时为 null。 */
    public String getExtra() {
        String extra = mPrefs.getString("extra", null);
        // apply writes to disk later, but the in-memory preferences drop the key at once, so an
        // immediate second call returns null.
        mPrefs.edit().remove("extra").apply();
        return extra;
    }
}
