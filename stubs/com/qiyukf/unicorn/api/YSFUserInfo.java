package com.qiyukf.unicorn.api;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): the user the service sees,
 * with data a JSON array of {key, value[, index, label, hidden, href]}.
 */
public class YSFUserInfo {
    public String userId;
    public String authToken;
    public String data;
}
