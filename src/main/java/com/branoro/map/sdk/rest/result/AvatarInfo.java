/*
 * Result holder for the avatar endpoint, exposing only the image URL.
 */
package com.branoro.map.sdk.rest.result;

public class AvatarInfo {
    private String url;

    public String getUrl() {
        return url;
    }
}
