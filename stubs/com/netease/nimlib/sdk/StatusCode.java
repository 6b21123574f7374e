package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's StatusCode (the login status) (the SDK is not served). */
public enum StatusCode {
    UNLOGIN, LOGINED, PWD_ERROR;

    /** The SDK will not log in again by itself: the account or token was refused. */
    public boolean wontAutoLogin() {
        return this == PWD_ERROR;
    }
}
