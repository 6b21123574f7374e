package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for Cordova's CordovaPlugin (the customised cordova-android the plug-ins are written
 * for): a native service a page calls by name through cordova.exec.
 */
public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    /** Called once, after cordova and webView are set, before the first execute. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    }

    /**
     * Runs an action of a call from the page; false when the action is not known (the page then
     * gets "Invalid action").
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The page's activity is being destroyed. */
    public void onDestroy() {
    }
}
