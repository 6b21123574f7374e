/*
 * Maps Content-ID values, filled in by MessageViewInfo while it walks a message, to inline parts
 * so cid references in the body resolve to local file URIs.
 */
package com.drarezo.mail.mailstore;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 正文中 cid: 引用到内嵌图片本地文件的对应。
 */
public class AttachmentResolver {
    private final Map<String, AttachmentViewInfo> mByContentId = new HashMap<>();

    void add(AttachmentViewInfo info) {
        // A later part with the same Content-ID replaces the earlier one.
        mByContentId.put(info.contentId, info);
    }

    /** 图片尚未下载时返回 null。 */
    public Uri getAttachmentUriForContentId(String contentId) {
        AttachmentViewInfo info = mByContentId.get(contentId);
        return info != null && info.getFile().exists() ? info.getUri() : null;
    }
}
