/*
 * Fluent builder for an explicit intent to the web container activity. Each setter writes one
 * extra into the same intent and returns this, and start launches the intent. Extras that are
 * never set are simply absent from the intent.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;

/**
 * 打开网页容器（ModuleWebActivity）：WebHelper.intent(context).identifier(..).from(..).start()。
 */
public class WebHelper {
    public static final String WEB_ACTIVITY = "com.branoro.activity.ModuleWebActivity";
    public static final String EXTRA_IDENTIFIER = "identifier";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_USER_AGENT = "userAgent";
    public static final String EXTRA_SHARE_RANGE = "shareRange";
    public static final String EXTRA_SHOW_LOADING = "showLoading";

    private final Context mContext;
    private final Intent mIntent;

    private WebHelper(Context context) {
        mContext = context;
        // The class name is resolved against the given context's package, so the activity must
        // live in that package.
        mIntent = new Intent().setClassName(context, WEB_ACTIVITY);
    }

    public static WebHelper intent(Context context) {
        return new WebHelper(context);
    }

    public WebHelper identifier(String identifier) {
        mIntent.putExtra(EXTRA_IDENTIFIER, identifier);
        return this;
    }

    public WebHelper url(String url) {
        mIntent.putExtra(EXTRA_URL, url);
        return this;
    }

    public WebHelper from(From from) {
        // An enum put into an intent is stored as Serializable, so the receiver reads it back with
        // getSerializableExtra.
        mIntent.putExtra(EXTRA_FROM, from);
        return this;
    }

    public WebHelper userAgent(UserAgentType type) {
        mIntent.putExtra(EXTRA_USER_AGENT, type);
        return this;
    }

    public WebHelper shareRange(int shareRange) {
        mIntent.putExtra(EXTRA_SHARE_RANGE, shareRange);
        return this;
    }

    public WebHelper showLoading(boolean showLoading) {
        mIntent.putExtra(EXTRA_SHOW_LOADING, showLoading);
        return this;
    }

    public void start() {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application.
        if (!(mContext instanceof Activity)) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(mIntent);
    }
}
