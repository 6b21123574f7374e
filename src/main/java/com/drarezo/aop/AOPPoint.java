/*
 * Holds pointcut expression strings plus static hook methods that aspects attach to. showInChat,
 * showInMain and getUserInfoSuccess do nothing themselves, so any effect comes from advice
 * matching the ON_ and GET_ constants that name them. loginOut and loginSuccess call MainAspect,
 * and CustomAspect, directly. They pass join point descriptors that the static initializer builds
 * once.
 */
package com.drarezo.aop;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AOPPoint {
    public static final String ON_SHOW_IN_CHAT = "execution(* com.drarezo.aop.AOPPoint.showInChat(..))";
    public static final String ON_SHOW_MAIN = "execution(* com.drarezo.aop.AOPPoint.showInMain(..))";
    public static final String ON_APP_CREATE = "execution(* com.branoro.ConnectApplication.onCreate(..))";
    public static final String ON_FOUND_VISIBLE = "execution(* com.branoro.fragment.FoundFragment.setUserVisibleHint(..))";
    public static final String ON_LOGIN_OUT = "execution(* com.drarezo.aop.AOPPoint.loginOut(..))";
    public static final String ON_LOGIN_SUCCESS = "execution(* com.drarezo.aop.AOPPoint.loginSuccess(..))";
    public static final String GET_USER_INFO_SUCCESS = "execution(* com.drarezo.aop.AOPPoint.getUserInfoSuccess(..))";
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;

    static {
        // Runs when the class loads, so both descriptors are set before any static method can pass
        // them to makeJP.
        ajc$preClinit();
    }

    // Static join point descriptors for the advised loginOut/loginSuccess methods
    private static void ajc$preClinit() {
        Factory factory = new Factory("AOPPoint.java", AOPPoint.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "loginOut", "com.drarezo.aop.AOPPoint", "", "", "", "void"), 53);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "loginSuccess", "com.drarezo.aop.AOPPoint", "", "", "", "void"), 55);
    }

    public static void showInChat(Activity activity) {
    }

    public static void showInMain(Activity activity) {
    }

    public static void loginOut() {
        // The join point carries no this or target object because loginOut is static.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null);
        MainAspect.aspectOf().waveToLoginOut(point);
    }

    public static void loginSuccess() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, null, null);
        try {
            // The finally block makes MainAspect's handler run even when onLoginSuccess throws;
            // the exception still reaches the caller afterwards.
            CustomAspect.aspectOf().onLoginSuccess();
        } finally {
            MainAspect.aspectOf().waveToLoginSuccess(point);
        }
    }

    public static void getUserInfoSuccess(AOPUserInfo userInfo) {
    }

}
