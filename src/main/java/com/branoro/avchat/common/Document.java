/*
 * Wraps one converted conference document built from a DMData: its id, name, page count and a page
 * image address prefix, from which getPageUrl builds the image address of any page.
 */
package com.branoro.avchat.common;

import com.netease.nimlib.sdk.document.model.DMData;

import java.io.Serializable;

/**
 * 会议文档（文档列表的一行）：文档库中转换好的文档，逐页为图片。
 */
public class Document implements Serializable {
    public static final String EXTRA = "document";
    private final String docId;
    private final String name;
    private final int pageCount;
    private final String pageUrl;

    public Document(DMData data) {
        docId = data.getDocId();
        name = data.getDocName();
        pageCount = data.getPageNum();
        // Drops the last character of page 1's transcoded URL to get the prefix, so getPageUrl(3)
        // returns that prefix followed by "3"; an empty page-1 URL makes substring throw.
        pageUrl = data.getTransCodedUrl(1).substring(0, data.getTransCodedUrl(1).length() - 1);
    }

    public String getDocId() {
        return docId;
    }

    public String getName() {
        return name;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** 第 page 页（从 1 起）的图片地址 */
    public String getPageUrl(int page) {
        return pageUrl + page;
    }
}
