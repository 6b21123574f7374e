/*
 * Immutable directory user record whose identity is its uid alone.
 */
package com.branoro.commonui.model;

import android.text.TextUtils;

/**
 * 通讯录中的用户。
 */
public class UserInfo {
    private String uid;
    private String cn;
    private String departmentName;
    private String positionName;

    public UserInfo(String uid, String cn, String departmentName, String positionName) {
        this.uid = uid;
        this.cn = cn;
        this.departmentName = departmentName;
        this.positionName = positionName;
    }

    public String getUid() {
        return uid;
    }

    public String getCn() {
        return cn;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getPositionName() {
        return positionName;
    }

    @Override
    public boolean equals(Object o) {
        // Name, department and position are ignored. Two records with a null uid are equal.
        return o instanceof UserInfo && TextUtils.equals(uid, ((UserInfo) o).uid);
    }

    @Override
    public int hashCode() {
        // A null uid hashes to 0, which matches equals so HashSet and HashMap work.
        return uid == null ? 0 : uid.hashCode();
    }
}
