package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's SDKOptions (no option is read here) (the SDK is not served). */
public class SDKOptions {
}
