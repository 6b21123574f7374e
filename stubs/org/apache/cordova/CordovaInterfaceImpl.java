package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Cordova's CordovaInterfaceImpl (the customised cordova-android the plug-ins are
 * written for): the host activity as plug-ins see it; the host hands its onActivityResult on.
 */
public class CordovaInterfaceImpl implements CordovaInterface {
    private final Activity activity;
    private CordovaPlugin activityResultCallback;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Activity getWebActivity() {
        return activity;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        // A plug-in still waiting for a result is replaced without being told, whereas Cordova's
        // own CordovaInterfaceImpl first sends it RESULT_CANCELED.
        activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Gives the result to the plug-in that started the activity; false when none waits. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null) {
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }
}
