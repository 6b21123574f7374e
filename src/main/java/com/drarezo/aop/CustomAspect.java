/*
 * Keeps one shared CustomAspect, created when the class initializes, whose login advice opens the
 * CndRealty helper's URL with the application context. If creating the instance fails, the error
 * is stored instead of breaking class loading, and aspectOf reports it later.
 */
package com.drarezo.aop;

import com.branoro.bean.CndRealtyHelper;
import com.branoro.commonui.CommonApplication;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Singleton aspect for the variant's own login-time duty (the CndRealty page, shown once; other
 * variants return at once). Woven by hand: AOPPoint.loginSuccess calls the advice directly.
 */
@Aspect
public class CustomAspect {
    public static CustomAspect ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new CustomAspect();
    }

    public static CustomAspect aspectOf() {
        CustomAspect aspect = ajc$perSingletonInstance;
        // A null instance here means construction failed, so the exception carries the stored
        // cause.
        if (aspect == null) throw new NoAspectBoundException("com.drarezo.aop.CustomAspect", ajc$initFailureCause);
        return aspect;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @Before(AOPPoint.ON_LOGIN_SUCCESS)
    public void onLoginSuccess() {
        CndRealtyHelper.showUrl(CommonApplication.getAppContext());
    }
}
