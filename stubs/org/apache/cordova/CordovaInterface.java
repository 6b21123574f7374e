package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the customised Cordova's CordovaInterface (cordova-android with getWebActivity()
 * added): what a plug-in reaches of the activity that hosts the page.
 */
public interface CordovaInterface {
    Activity getActivity();

    /** The web container activity showing the page. */
    Activity getWebActivity();

    /** The plug-in that gets the next onActivityResult. */
    void setActivityResultCallback(CordovaPlugin plugin);

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
