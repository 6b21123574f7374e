/*
 * Logged-in user data nested as in the reply: user, then extras with cookies and idcard;
 * privileges with roles kept as one string. Any level may be null, so callers must check each
 * getter.
 */
package com.branoro.im.sdk.model;

/**
 * IM 登录用户信息。
 */
public class IMUserInfo {
    private User user;
    private Privileges privileges;

    public User getUser() {
        return user;
    }

    public Privileges getPrivileges() {
        return privileges;
    }

    public static class User {
        private Extras extras;

        public Extras getExtras() {
            return extras;
        }
    }

    public static class Extras {
        private String cookies;
        private String idcard;

        public String getCookies() {
            return cookies;
        }

        public String getIdcard() {
            return idcard;
        }
    }

    public static class Privileges {
        private String roles;

        public String getRoles() {
            return roles;
        }
    }
}
