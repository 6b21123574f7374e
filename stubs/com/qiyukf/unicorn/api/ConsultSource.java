package com.qiyukf.unicorn.api;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): where a consultation starts from.
 */
public class ConsultSource {
    public final String sourceUri;
    public final String sourceTitle;
    public final String custom;

    public ConsultSource(String sourceUri, String sourceTitle, String custom) {
        this.sourceUri = sourceUri;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}
