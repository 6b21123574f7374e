/*
 * Login result that carries the user id and the access token, readable only through getters.
 */
package com.branoro.map.sdk.rest.result;

public class TokenInfo {
    private String uid;
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
