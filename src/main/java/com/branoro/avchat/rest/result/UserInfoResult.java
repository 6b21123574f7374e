/*
 * Holds a user's account id, display name and token as returned by the server.
 */
package com.branoro.avchat.rest.result;

/**
 * 用户的云信账号；token 只在查自己时返回。
 */
public class UserInfoResult {
    private String accid;
    private String token;
    private String name;

    public String getAccid() {
        return accid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }
}
