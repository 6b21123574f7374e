package com.netease.nimlib.sdk.document.model;

/** Stand-in for the NIM SDK's DMData (a document in the document store) (the SDK is not served). */
public class DMData {
    private final String docId;
    private final DocTransState transStat;

    public DMData(String docId, DocTransState transStat) {
        this.docId = docId;
        this.transStat = transStat;
    }

    public String getDocId() {
        return docId;
    }

    public DocTransState getTransStat() {
        return transStat;
    }
}
