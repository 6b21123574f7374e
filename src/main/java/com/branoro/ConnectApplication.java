package com.branoro;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.utils.GlideImageLoader;
import com.branoro.utils.QiYuConnectionResultEvent;
import com.drarezo.aop.AVChatAspect;
import com.drarezo.aop.MainAspect;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 应用入口。
 */
public class ConnectApplication extends CommonApplication {
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;
    private static ConnectApplication sInstance;

    static {
        Factory factory = new Factory("ConnectApplication.java", ConnectApplication.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "AVChatInit", "com.branoro.ConnectApplication", "", "", "", "void"), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "AVChatLogin", "com.branoro.ConnectApplication", "", "", "", "void"), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "AVChatLogout", "com.branoro.ConnectApplication", "", "", "", "void"), 0);
    }

    @Override
    public void onCreate() {
        Countly.sharedInstance().init(this, getString(R.string.countly_server_url), getString(R.string.countly_app_key));
        super.onCreate();
        sInstance = this;
        AVChatInit();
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

    /**
     * 登录后（及启动时已登录）：IM 开始收消息，音视频登录。
     */
    public void onLogin() {
        MIMClient.getManager(MessageManager.class).startReceiving();
        AVChatLogin();
    }

    public void onLogout() {
        MIMClient.getManager(MessageManager.class).stopReceiving();
        AVChatLogout();
    }

    // 以下三个方法的执行交给 AVChatAspect 的 advice
    public void AVChatInit() {
        AVChatAspect.aspectOf().weaveToConnectApplicationAVChatInit((ProceedingJoinPoint) Factory.makeJP(ajc$tjp_0, this, this));
    }

    public void AVChatLogin() {
        AVChatAspect.aspectOf().weaveToConnectApplicationAVChatLogin((ProceedingJoinPoint) Factory.makeJP(ajc$tjp_1, this, this));
    }

    public void AVChatLogout() {
        AVChatAspect.aspectOf().weaveToConnectApplicationAVChatLogout((ProceedingJoinPoint) Factory.makeJP(ajc$tjp_2, this, this));
    }

    public static ConnectApplication getInstance() {
        return sInstance;
    }
}
