/*
 * Read-only record of one person in the organization directory. With no setters or constructor
 * arguments, its fields are filled only by deserialization or reflection; any field absent from
 * the source stays null.
 */
package com.branoro.model;

/**
 * 组织架构中的用户。
 */
public class OrganizationUser {
    private String uid;
    private String name;
    private String mobile;
    private String email;
    private String deptName;
    private String fullDeptName;
    private String positionName;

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

    public String getDeptName() {
        return deptName;
    }

    public String getFullDeptName() {
        return fullDeptName;
    }

    public String getPositionName() {
        return positionName;
    }
}
