/*
 * Read-only notice record filled by deserialization and used both for list rows and for the detail
 * screen. Every field is a string, including the hit count.
 */
package com.branoro.news.rest.result;

/**
 * 一条公告（mip.news.noticelist），发布时间格式为 yyyy-MM-dd HH:mm。
 */
public class DetailResult {
    private String fdId;
    private String docSubject;
    /**
     * NoticeAdapter parses this text; text in any other shape is shown raw.
     */
    private String docPublishTime;
    private String docContent;
    private String docCreator;
    private String docHits;

    public String getFdId() {
        return fdId;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public String getDocPublishTime() {
        return docPublishTime;
    }

    public String getDocContent() {
        return docContent;
    }

    public String getDocCreator() {
        return docCreator;
    }

    public String getDocHits() {
        return docHits;
    }
}
