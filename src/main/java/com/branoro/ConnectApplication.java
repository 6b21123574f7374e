package com.branoro;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.utils.GlideImageLoader;
import com.branoro.utils.QiYuConnectionResultEvent;
import com.drarezo.aop.MainAspect;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;

/**
 * 应用入口。
 */
public class ConnectApplication extends CommonApplication {
    private static ConnectApplication sInstance;

    @Override
    public void onCreate() {
        Countly.sharedInstance().init(this, getString(R.string.countly_server_url), getString(R.string.countly_app_key));
        super.onCreate();
        sInstance = this;
        Unicorn.init(this, getString(R.string.qiyu_app_key), qiYuOptions(), new GlideImageLoader(this));
        MainAspect.aspectOf().waveToAppCreate();
        Countly.sharedInstance().startUp();
    }

    /**
     * 七鱼客服配置：请求客服的结果由 QiYuConnectionResultEvent 处理。
     */
    private YSFOptions qiYuOptions() {
        YSFOptions options = new YSFOptions();
        options.sdkEvents = new SDKEvents();
        options.sdkEvents.eventProcessFactory = eventType ->
                eventType == EventProcessFactory.EVENT_CONNECTION_RESULT ? new QiYuConnectionResultEvent() : null;
        return options;
    }

    public static ConnectApplication getInstance() {
        return sInstance;
    }
}
