/*
 * Application subclass shared by the modules. onCreate stores the instance in a static field and
 * initializes MapSDK, after which the static getters give any class the application and its
 * context. User, token and uid lookups go to MapSDK or the Organization directory, and image
 * loading goes through Glide.
 */
package com.branoro.commonui;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.model.UserInfo;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * 各模块共用的 Application。
 */
public class CommonApplication extends Application {
    private static CommonApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getApp and getAppContext work for everything that follows.
        sApp = this;
        MapSDK.init(this);
        // 订阅里没接住的错误（已由 doOnError 提示过）只记日志，不让应用退出
        RxJavaPlugins.setErrorHandler(MLog::e);
    }

    public static CommonApplication getApp() {
        return sApp;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has run.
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

    /**
     * 本应用的 appkey（通讯录、音视频等接口按它区分应用）。
     */
    public String getBaseAppKey() {
        return getString(R.string.base_app_key);
    }

    public String getAccessToken() {
        return MapSDK.getAccessToken();
    }

    /**
     * 宿主包名，宿主页面的 action 以它为前缀。
     */
    public String getServerPackageName() {
        return getPackageName();
    }

    /**
     * 当前登录用户，未登录时为 null。
     */
    public UserInfo getMcUser() {
        MapUserInfo user = MapSDK.getCurrentUser();
        if (user == null) {
            return null;
        }
        // The position name comes from the user's extras, parsed as UserExtras.
        return new UserInfo(user.getUid(), user.getName(), user.getFullDeptName(),
                user.getExtras(MapUserInfo.UserExtras.class).getPositionName());
    }

    /**
     * 通讯录中的用户（查过的取缓存，否则同步向通讯录查询），查不到时为 null。
     */
    public UserInfo getUserByUid(String uid) {
        try {
            // Blocks the calling thread until the lookup finishes, even though the work runs on
            // io. Calling it on the main thread stalls the UI.
            OrganizationUser user = Organization.getInstance(this)
                    .getUser(OrgRequestHeaderBuilder.min(), uid, getBaseAppKey())
                    .subscribeOn(Schedulers.io())
                    .blockingFirst();
            return new UserInfo(user.getUid(), user.getName(), user.getFullDeptName(), user.getPositionName());
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    /**
     * 加载网络图片，url 也可以是 "drawable://资源id"。
     */
    public void loadUrlImage(ImageView imageView, String url, int placeholderResId) {
        Object model = url;
        if (url != null && url.startsWith("drawable://")) {
            model = Integer.parseInt(url.substring("drawable://".length()));
        }
        Glide.with(imageView.getContext()).load(model).placeholder(placeholderResId).into(imageView);
    }

    /**
     * 用户头像（通讯录中没有头像图片，都显示默认头像）：big 为原图，否则为缩略图；circle 裁成圆形。
     */
    public void loadProfilePicture(ImageView imageView, String uid, boolean big, boolean circle, RequestListener<Drawable> listener) {
        // circleCropTransform crops the image to a circle. The same options object then gets the
        // size override.
        RequestOptions options = circle ? RequestOptions.circleCropTransform() : new RequestOptions();
        Glide.with(imageView.getContext()).load(R.drawable.default_avatar)
                .apply(options.override(big ? Target.SIZE_ORIGINAL : 120)).listener(listener).into(imageView);
    }

    public void loadProfilePicture(ImageView imageView, String uid, RequestListener<Drawable> listener) {
        // Defaults to a thumbnail without circle cropping.
        loadProfilePicture(imageView, uid, false, false, listener);
    }
}
