/*
 * Profile of the signed-in user, mapped to an ORMLite table and also stored as Gson JSON in
 * preferences by MapSDK; extras holds further JSON, decoded on demand by the generic getExtras.
 */
package com.branoro.map.sdk.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 平台登录用户信息。
 */
@DatabaseTable(tableName = "MapUserInfo")
public class MapUserInfo {
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String email;
    @DatabaseField
    private String sex;
    @DatabaseField
    private String fullDeptName;
    @DatabaseField
    private String deptName;
    @DatabaseField
    private String address;
    /**
     * Raw JSON text; getExtras(Class) decodes it, for example into UserExtras.
     */
    @DatabaseField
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
        // A null extras skips parsing, and parsing itself may also give null; either way the
        // fallback decodes an empty object, so callers get an instance with default fields instead
        // of null.
        T t = extras == null ? null : gson.fromJson(extras, clazz);
        return t != null ? t : gson.fromJson("{}", clazz);
    }

    /**
     * Target type for getExtras, holding an employee number and a position name.
     */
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
