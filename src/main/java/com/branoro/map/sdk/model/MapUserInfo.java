package com.branoro.map.sdk.model;

import com.google.gson.Gson;

/**
 * 平台登录用户信息。
 */
public class MapUserInfo {
    private String uid;
    private String name;
    private String mobile;
    private String email;
    private String sex;
    private String fullDeptName;
    private String deptName;
    private String address;
    private String extras;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public String getFullDeptName() {
        return fullDeptName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getAddress() {
        return address;
    }

    public String getExtras() {
        return extras;
    }

    /**
     * 将 extras（JSON）解析为指定类型，extras 为空时返回空对象。
     */
    public <T> T getExtras(Class<T> clazz) {
        Gson gson = new Gson();
        T t = extras == null ? null : gson.fromJson(extras, clazz);
        return t != null ? t : gson.fromJson("{}", clazz);
    }

    public static class UserExtras {
        private String employeeNumber;
        private String positionName;

        public String getEmployeeNumber() {
            return employeeNumber;
        }

        public String getPositionName() {
            return positionName;
        }
    }
}
