package com.netease.nimlib.sdk.document.model;

/** Stand-in for the NIM SDK's DMData (a document in the document store) (the SDK is not served). */
public class DMData {
    private final String docId;
    private final DocTransState transStat;
    private final String docName;
    private final int pageNum;
    private final String pageUrl;

    public DMData(String docId, DocTransState transStat, String docName, int pageNum, String pageUrl) {
        this.docId = docId;
        this.transStat = transStat;
        this.docName = docName;
        this.pageNum = pageNum;
        this.pageUrl = pageUrl;
    }

    public String getDocId() {
        return docId;
    }

    public DocTransState getTransStat() {
        return transStat;
    }

    public String getDocName() {
        return docName;
    }

    public int getPageNum() {
        return pageNum;
    }

    /** The image of page pageNo (from 1) as the store converted it. */
    public String getTransCodedUrl(int pageNo) {
        return pageUrl + pageNo;
    }
}
