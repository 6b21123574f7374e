package com.netease.nimlib.sdk.document;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.document.model.DMData;
import com.netease.nimlib.sdk.document.model.DocTransState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NIM SDK's DocumentManager: the documents of the NIM cloud's document store
 * (backend "nim/documents"), paged after a document id, and one document by its id.
 */
public class DocumentManager {
    private static DocumentManager sInstance;

    public static synchronized DocumentManager getInstance() {
        if (sInstance == null) {
            sInstance = new DocumentManager();
        }
        return sInstance;
    }

    public void queryDocumentDataList(String docId, int limit, RequestCallback<List<DMData>> callback) {
        NIMClient.call("nim/documents", false, answer -> {
            if (NIMClient.code(answer) != ResponseCode.RES_SUCCESS) {
                callback.onFailed(NIMClient.code(answer));
                return;
            }
            List<DMData> page = new ArrayList<>();
            for (JsonElement e : answer.getAsJsonArray("value")) {
                page.add(data(e.getAsJsonObject()));
            }
            callback.onSuccess(page);
        }, docId == null ? new String[]{"limit", String.valueOf(limit)} : new String[]{"limit", String.valueOf(limit), "docId", docId});
    }

    public void querySingleDocumentData(String docId, RequestCallback<DMData> callback) {
        NIMClient.call("nim/document", false, answer -> {
            if (NIMClient.code(answer) != ResponseCode.RES_SUCCESS) {
                callback.onFailed(NIMClient.code(answer));
            } else {
                callback.onSuccess(data(answer.getAsJsonObject("value")));
            }
        }, "docId", docId);
    }

    private static DMData data(JsonObject d) {
        return new DMData(d.get("docId").getAsString(), DocTransState.valueOf(d.get("transStat").getAsString()),
                d.get("docName").getAsString(), d.get("pageNum").getAsInt(), d.get("pageUrl").getAsString());
    }
}
