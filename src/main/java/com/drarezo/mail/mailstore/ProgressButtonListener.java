/*
 * Shows one attachment's download progress on a ProgressButton, matched by the attachment's tag.
 * It only sees reports made after it is passed to ProgressFileOutputStream.addListener.
 */
package com.drarezo.mail.mailstore;

import com.branoro.commonui.widget.ProgressButton;
import com.drarezo.mail.R;

/**
 * 把一个附件的下载进度显示到它的按钮上：完成后为可打开（状态 3），失败时回到可下载（状态 0）。
 */
public class ProgressButtonListener implements ProgressFileOutputStream.ProgressListener {
    private final AttachmentViewInfo mAttachment;
    private final ProgressButton mButton;

    public ProgressButtonListener(AttachmentViewInfo attachment, ProgressButton button) {
        mAttachment = attachment;
        mButton = button;
    }

    @Override
    public String getTag() {
        return mAttachment.getTag();
    }

    @Override
    public void onProgress(int percent) {
        // Exactly 100 means finished and any negative value means failed. Values 0 to 99 only move
        // the bar, because the stream caps progress at 99 while writing.
        if (percent == 100) {
            mButton.setCurrentText(R.string.mail_open);
            mButton.setState(3);
        } else if (percent < 0) {
            mButton.setCurrentText(R.string.mail_download);
            mButton.setState(0);
        } else {
            mButton.setProgress(percent);
        }
    }
}
