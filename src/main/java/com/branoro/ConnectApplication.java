package com.branoro;

import com.branoro.commonui.CommonApplication;

/**
 * 应用入口。
 */
public class ConnectApplication extends CommonApplication {
    private static ConnectApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static ConnectApplication getInstance() {
        return sInstance;
    }
}
