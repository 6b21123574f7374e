package com.branoro.commonui;

import android.app.Application;
import android.content.Context;

import com.branoro.map.sdk.MapSDK;

/**
 * 各模块共用的 Application。
 */
public class CommonApplication extends Application {
    private static CommonApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        MapSDK.init(this);
    }

    public static CommonApplication getApp() {
        return sApp;
    }

    public static Context getAppContext() {
        return sApp.getApplicationContext();
    }

    /**
     * 最后（当前）登录用户的 uid。
     */
    public String getLastUid() {
        return MapSDK.getUid();
    }

    public boolean isDebug() {
        return false;
    }
}
