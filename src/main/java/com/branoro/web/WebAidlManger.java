/*
 * One object that answers web-side requests for login state, user data, tokens, module checks,
 * logins and permissions, split across three interface objects. IApplication reads mostly straight
 * from MapSDK and ConfigBean, IModule forwards to MapSDK.login, and IPermissions routes to
 * PermissionActivity. The only state is the IM user-info cache, keyed by the current access token.
 */
package com.branoro.web;

import android.annotation.SuppressLint;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.IModule;
import com.branoro.IPermissions;
import com.branoro.bean.ConfigBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.aop.AOPPoint;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 网页端访问主程序的接口。本应用只有一个进程，由主程序直接应答。
 */
public class WebAidlManger {
    /**
     * Created eagerly and returned by getInterface.
     */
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

        // The token the cached IM info was fetched for; null until the first fetch.
        private String mIMUserToken;
        private IMUserInfo mIMUserInfo;

        /**
         * IM 服务端给登录用户的信息（身份证、角色、IM 会话的 cookie），在工作线程调用；
         * 同一 token 只取一次（取用户信息时会连问几次）。
         */
        @Override
        public synchronized IMUserInfo getIMUserInfo() throws RemoteException {
            // A changed token, e.g. after another user logs in, triggers a new fetch, while the
            // same token returns the cached object; synchronized so parallel calls fetch only
            // once.
            String token = MapSDK.getAccessToken();
            if (!TextUtils.equals(token, mIMUserToken)) {
                try {
                    // A blocking call; an IOException becomes a RemoteException with its message,
                    // and mIMUserToken stays unchanged, so the next call retries.
                    mIMUserInfo = MIMClient.execute(MIMClient.rest().userInfo());
                } catch (IOException e) {
                    throw new RemoteException(e.getMessage());
                }
                mIMUserToken = token;
            }
            return mIMUserInfo;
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

        /** 登录时 MapSDK 保存的加密密码 */
        @Override
        public String getUserPassword() {
            return ConfigBean.getInstance().get("user_password");
        }
    };

    private final IModule mModule = new IModule() {
        @Override
        public boolean isExits(ModuleInfo module) {
            return ModuleBean.getInstance(CommonApplication.getAppContext()).isExits(module);
        }

        @Override
        public void pwdLogin(String userName, String password) {
            // Behaves exactly like login.
            login(userName, password);
        }

        /** 同登录页的登录；成功时 MapSDK 发 LoginEvent */
        @SuppressLint("CheckResult")
        @Override
        public void login(String username, String password) {
            MapSDK.login(username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> {
                        // The user name is saved under sys_last_login_page_username only on
                        // success; a failure posts AidlLoginFailedEvent instead.
                        ConfigBean.getInstance().config("sys_last_login_page_username", username);
                        AOPPoint.loginSuccess();
                    }, e -> EventBus.getDefault().post(new AidlLoginFailedEvent()));
        }
    };

    /**
     * Always uses the application context, which is why PermissionActivity adds NEW_TASK.
     */
    private final IPermissions mPermissions = (permissions, callback) ->
            PermissionActivity.request(CommonApplication.getAppContext(), permissions, callback);

    public static WebAidlManger getInterface() {
        return INSTANCE;
    }

    public IApplication getIApplication() {
        return mApplication;
    }

    public IModule getIModule() {
        return mModule;
    }

    public IPermissions getIPermissions() {
        return mPermissions;
    }
}
