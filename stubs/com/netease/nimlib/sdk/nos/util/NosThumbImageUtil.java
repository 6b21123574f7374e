package com.netease.nimlib.sdk.nos.util;

import com.netease.nimlib.sdk.nos.model.NosThumbParam;

/** Stand-in for the NIM SDK's NosThumbImageUtil (the file store's thumbnail address) (the SDK is not served). */
public class NosThumbImageUtil {
    public static String makeImageThumbUrl(String url, NosThumbParam.ThumbType type, int width, int height) {
        return url + (url.contains("?") ? "&" : "?") + "thumbnail=" + width + "x" + height + "&type=" + type.name().toLowerCase();
    }
}
