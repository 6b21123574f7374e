package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's ResponseCode (the SDK is not served). */
public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_ENOTEXIST = 404;
}
