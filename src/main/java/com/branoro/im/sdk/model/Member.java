/*
 * A group member inside MemberList, read only through getters.
 */
package com.branoro.im.sdk.model;

/**
 * 群成员：account 为 uid。
 */
public class Member {
    private String account;
    private String name;

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }
}
