package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for Cordova's CallbackContext (the customised cordova-android the plug-ins are written
 * for): the page's callback of one call. A call is answered once unless a result keeps the
 * callback; later results are dropped with a warning, as in Cordova.
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                Log.w("CordovaPlugin", "Attempted to send a second callback for ID: " + callbackId
                        + "\nResult was: " + result.getMessage());
                return;
            }
            finished = !result.getKeepCallback();
        }
        webView.sendPluginResult(result, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
