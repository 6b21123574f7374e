package com.netease.nimlib.sdk.nos.model;

/** Stand-in for the NIM SDK's NosThumbParam (the SDK is not served). */
public class NosThumbParam {
    public enum ThumbType {
        Crop, Internal, External
    }
}
