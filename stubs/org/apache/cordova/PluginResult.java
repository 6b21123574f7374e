package org.apache.cordova;

import org.json.JSONObject;

/**
 * Stand-in for Cordova's PluginResult (the customised cordova-android the plug-ins are written for;
 * the framework on Maven Central is AndroidX-only): a plug-in's answer to one call, its message
 * kept as the JSON text the page's callback receives.
 */
public class PluginResult {
    /**
     * Cordova's Status also has NO_RESULT ahead of OK and more error kinds, so the ordinals differ
     * from these.
     */
    public enum Status {
        OK("OK"),
        CLASS_NOT_FOUND_EXCEPTION("Class not found"),
        INVALID_ACTION("Invalid action"),
        JSON_EXCEPTION("JSON error"),
        ERROR("Error");

        final String text;

        Status(String text) {
            this.text = text;
        }
    }

    private final Status status;
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, status.text);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    /** The page's callback stays for further results of the same call. */
    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    /**
     * Returns the enum, whereas Cordova's PluginResult.getStatus gives the status as an int
     * ordinal.
     */
    public Status getStatus() {
        return status;
    }

    /** The message as JSON text. */
    public String getMessage() {
        return message;
    }
}
