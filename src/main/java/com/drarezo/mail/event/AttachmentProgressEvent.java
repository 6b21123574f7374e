/*
 * Immutable progress report for one attachment, posted on EventBus by ProgressFileOutputStream and
 * matched by subscribers through its tag.
 */
package com.drarezo.mail.event;

/**
 * 附件下载进度：tag 为附件（AttachmentViewInfo.getTag()），current 为百分比，100 为完成，-1 为失败。
 */
public class AttachmentProgressEvent {
    private final String mTag;
    private final int mCurrent;

    public AttachmentProgressEvent(String tag, int current) {
        mTag = tag;
        mCurrent = current;
    }

    public String getTag() {
        return mTag;
    }

    public int getCurrent() {
        return mCurrent;
    }
}
