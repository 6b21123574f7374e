/*
 * Keeps the analytics and customer-service user, and the IM/AV sessions, in step with the map
 * SDK's login state. One instance is created at class initialization, and aspectOf hands it out or
 * throws with the saved failure cause. On app start, and after a login succeeds, setUser copies
 * the current SDK user into Countly and QiYu before ConnectApplication.onLogin runs. The logout
 * advice is marked to run before the logout point and tells Countly and ConnectApplication first;
 * the other two advices are marked to run after their points.
 */
package com.drarezo.aop;

import com.branoro.ConnectApplication;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.utils.QiYuHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Singleton aspect for the app's login-time duties: the analytics user and events, the user the
 * customer service sees, and the IM and AV logins (ConnectApplication.onLogin/onLogout). Woven by
 * hand: AOPPoint.loginSuccess/loginOut and ConnectApplication.onCreate
 * call the advice directly.
 */
@Aspect
public class MainAspect {
    public static MainAspect ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new MainAspect();
    }

    public static MainAspect aspectOf() {
        MainAspect aspect = ajc$perSingletonInstance;
        if (aspect == null) throw new NoAspectBoundException("com.drarezo.aop.MainAspect", ajc$initFailureCause);
        return aspect;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * 应用启动时已登录（重启后），恢复埋点与客服的用户信息
     */
    @After(AOPPoint.ON_APP_CREATE)
    public void waveToAppCreate() {
        // Skipped when the SDK reports no login, so a fresh start without a user sets nothing up.
        if (MapSDK.isLogin()) {
            setUser();
            ConnectApplication.getInstance().onLogin();
        }
    }

    /**
     * 登出：上报登出事件（之后埋点用户被清空）
     */
    @Before(AOPPoint.ON_LOGIN_OUT)
    public void waveToLoginOut(JoinPoint joinPoint) {
        Countly.sharedInstance().logout();
        ConnectApplication.getInstance().onLogout();
    }

    /**
     * 登录成功：设置埋点与客服的用户，上报登录事件
     */
    @After(AOPPoint.ON_LOGIN_SUCCESS)
    public void waveToLoginSuccess(JoinPoint joinPoint) {
        // The user is set before the login event is reported and before the IM/AV login, so both
        // see the new user.
        setUser();
        Countly.sharedInstance().loginSuccess();
        ConnectApplication.getInstance().onLogin();
    }

    /**
     * Reads the uid, department, name and position name (from UserExtras) of the current SDK user
     * and passes them to Countly.initUser, with the fourth and fifth arguments left null, then has
     * QiYuHelper set the customer-service user. The user and its extras are used without null
     * checks, so callers must only call this while logged in.
     */
    private void setUser() {
        MapUserInfo user = MapSDK.getCurrentUser();
        MapUserInfo.UserExtras extras = user.getExtras(MapUserInfo.UserExtras.class);
        Countly.sharedInstance().initUser(user.getUid(), user.getDeptName(), extras.getPositionName(),
                null, null, user.getName());
        QiYuHelper.setUser(CommonApplication.getAppContext());
    }
}
