package org.apache.cordova;

/**
 * Stand-in for Cordova's CordovaWebView (the customised cordova-android the plug-ins are written
 * for): the page a plug-in answers.
 */
public interface CordovaWebView {
    /** Hands a plug-in's result to the page's callback of the call. */
    void sendPluginResult(PluginResult result, String callbackId);
}
