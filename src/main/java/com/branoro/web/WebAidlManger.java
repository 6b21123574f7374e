package com.branoro.web;

import com.branoro.IApplication;
import com.branoro.IModule;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.MapUserInfo;

/**
 * 网页端访问主程序的接口。本应用只有一个进程，由主程序直接应答。
 */
public class WebAidlManger {
    private static final WebAidlManger INSTANCE = new WebAidlManger();

    private final IApplication mApplication = new IApplication() {
        @Override
        public boolean isMapLogin() {
            return MapSDK.isLogin();
        }

        @Override
        public MapUserInfo getMapCurrentUser() {
            return MapSDK.getCurrentUser();
        }

        /** 本程序没有单独的 IM 登录 */
        @Override
        public IMUserInfo getIMUserInfo() {
            return null;
        }

        /** 平台登录的 token 即身份 token */
        @Override
        public String getIdmToken() {
            return MapSDK.getAccessToken();
        }

        @Override
        public String getOrgUserExtras(MapUserInfo user) {
            return user.getExtras();
        }

        @Override
        public String getMapUid() {
            return MapSDK.getUid();
        }

        @Override
        public String getAccessToken() {
            return MapSDK.getAccessToken();
        }
    };

    private final IModule mModule = module -> ModuleBean.getInstance(CommonApplication.getAppContext()).isExits(module);

    public static WebAidlManger getInterface() {
        return INSTANCE;
    }

    public IApplication getIApplication() {
        return mApplication;
    }

    public IModule getIModule() {
        return mModule;
    }
}
