package com.branoro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.drarezo.aop.AOPPoint;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;

import java.io.File;
import java.util.Locale;

/**
 * 网页容器（由 WebHelper 打开）：显示已安装网页应用的入口页 index.html 或一个网址，
 * 打开应用前先经 ModuleUIHelper.checkModule 检查（已停用、未添加或未安装时提示并关闭），
 * 页面通过 cordova.exec 调用插件（res/xml/config.xml）。
 * From.WEB_NO_TITLE 时不显示标题栏；UserAgentType 附加在 WebView 的 User-Agent 之后；
 * 网址中的 $username、$mam_token、$language 换成当前用户、token 与语言。
 */
public class ModuleWebActivity extends BaseActivity implements MideaCommonListener {
    private CordovaInterfaceImpl mCordova;
    private CordovaWebViewImpl mCordovaWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(WebHelper.EXTRA_URL);
        String identifier = intent.getStringExtra(WebHelper.EXTRA_IDENTIFIER);
        if (identifier != null) {
            ModuleInfo module = ModuleBean.getInstance(this).getModule(identifier);
            try {
                if (module != null && !ModuleUIHelper.checkModule(this, module, true)) {
                    return;
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
            File dir = new File(getFilesDir(), "modules/" + identifier);
            String[] versions = dir.list();
            if (versions == null || versions.length == 0) {
                ToastBean.getInstance().showToast(R.string.module_not_exist);
                finish();
                return;
            }
            // 打开前留下的参数（PluginBean）作为网址的 extra 交给页面
            String extra = PluginBean.getInstance(this).getExtra();
            url = Uri.fromFile(new File(dir, versions[0] + "/index.html")).toString()
                    + (extra == null ? "" : "?extra=" + Uri.encode(extra));
            if (module != null) {
                setTitle(module.getName());
            }
        } else {
            url = url.replace("$username", String.valueOf(MapSDK.getUid()))
                    .replace("$mam_token", String.valueOf(MapSDK.getAccessToken()))
                    .replace("$language", Locale.getDefault().getLanguage());
        }
        if (intent.getSerializableExtra(WebHelper.EXTRA_FROM) == From.WEB_NO_TITLE) {
            getSupportActionBar().hide();
        }

        WebView webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        UserAgentType userAgent = (UserAgentType) intent.getSerializableExtra(WebHelper.EXTRA_USER_AGENT);
        if (userAgent != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent.name());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    hideLoading();
                }
            }
        });
        mCordova = new CordovaInterfaceImpl(this);
        mCordovaWebView = new CordovaWebViewImpl(webView, mCordova);
        if (intent.getBooleanExtra(WebHelper.EXTRA_SHOW_LOADING, true)) {
            showLoading();
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCordova.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 同首页的退出登录：退出平台，回到登录页。
     */
    @Override
    public void logout(boolean shouldClear) {
        runOnUiThread(() -> {
            MapSDK.logout();
            AOPPoint.loginOut();
            if (shouldClear) {
                ConfigBean.getInstance().config("user_password", null);
            }
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        if (mCordovaWebView != null) {
            mCordovaWebView.handleDestroy();
        }
        super.onDestroy();
    }
}
