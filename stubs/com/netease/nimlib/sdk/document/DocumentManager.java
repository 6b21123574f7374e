package com.netease.nimlib.sdk.document;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.document.model.DMData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NIM SDK's DocumentManager: the account's documents, paged after a document id
 * (none are uploaded through this app, so the store starts empty).
 */
public class DocumentManager {
    private static DocumentManager sInstance;
    private final List<DMData> documents = new ArrayList<>();

    public static synchronized DocumentManager getInstance() {
        if (sInstance == null) {
            sInstance = new DocumentManager();
        }
        return sInstance;
    }

    public void queryDocumentDataList(String docId, int limit, RequestCallback<List<DMData>> callback) {
        int from = 0;
        for (int i = 0; docId != null && i < documents.size(); i++) {
            if (documents.get(i).getDocId().equals(docId)) {
                from = i + 1;
            }
        }
        List<DMData> page = new ArrayList<>(documents.subList(from, Math.min(documents.size(), from + limit)));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(page));
    }
}
