package org.apache.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cordova's web view and JS bridge (the customised cordova-android the plug-ins are
 * written for): the plug-ins are the res/xml/config.xml features (service name to class, made on
 * first call); a page loads "cordova.js" (served here) and calls
 * cordova.exec(success, error, service, action, args); the call reaches {@link #exec} through the
 * "_cordovaNative" JavaScript interface and each result goes back to the page as
 * cordova.callbackFromNative(callbackId, isSuccess, message, keepCallback).
 */
public class CordovaWebViewImpl implements CordovaWebView {
    static final String CORDOVA_JS = "(function(){if(window.cordova)return;var n=0,cbs={};"
            + "window.cordova={exec:function(ok,fail,service,action,args){var id=service+(++n);"
            + "cbs[id]={ok:ok,fail:fail};_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,success,message,keep){var cb=cbs[id];if(!cb)return;"
            + "if(!keep)delete cbs[id];var f=success?cb.ok:cb.fail;if(f)f(message);}};"
            + "document.addEventListener('DOMContentLoaded',function(){var e=document.createEvent('Events');"
            + "e.initEvent('deviceready',false,false);document.dispatchEvent(e);});})();";

    private final WebView webView;
    private final CordovaInterface cordova;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> classes = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CordovaWebViewImpl(WebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "_cordovaNative");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.endsWith("/cordova.js")) {
                    return new WebResourceResponse("application/javascript", "UTF-8",
                            new ByteArrayInputStream(CORDOVA_JS.getBytes(StandardCharsets.UTF_8)));
                }
                return null;
            }
        });
        readConfig(cordova.getActivity());
    }

    private void readConfig(Activity activity) {
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName())
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    // Only android-package params are read, so a feature marked onload in
                    // config.xml is still made on its first call instead of at startup as in
                    // Cordova.
                    classes.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e("CordovaWebView", "config.xml", e);
        } finally {
            xml.close();
        }
    }

    private synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && classes.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(classes.get(service)).newInstance();
            } catch (Exception e) {
                Log.e("CordovaWebView", "plugin " + service, e);
                return null;
            }
            plugin.cordova = cordova;
            plugin.webView = this;
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Called by the page's cordova.exec. */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callback = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(arguments), callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        // Only OK counts as success here, whereas Cordova's bridge also counts NO_RESULT and
        // passes the callback the status number and an argument array instead of the bare message.
        String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getMessage() + ","
                + result.getKeepCallback() + ")";
        main.post(() -> webView.evaluateJavascript(js, null));
    }

    /** The host activity is being destroyed: the plug-ins first, then the page. */
    public synchronized void handleDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        webView.destroy();
    }
}
