package com.qiyukf.unicorn.api.event.entry;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): the result of a request for staff
 * (code 200 = connected; staffType 0 = robot, 1 = human).
 */
public class ConnectionStaffResultEntry {
    private final int code;
    private final int staffType;

    public ConnectionStaffResultEntry(int code, int staffType) {
        this.code = code;
        this.staffType = staffType;
    }

    public int getCode() {
        return code;
    }

    public int getStaffType() {
        return staffType;
    }
}
