/*
 * Ties one part of a stored message to its file in the folder's uid.parts directory. The path is
 * fixed at construction from the folder, uid and part path, and never changes afterwards.
 */
package com.drarezo.mail.mailstore;

import android.net.Uri;

import java.io.File;

/**
 * 邮件中的一个附件（或内嵌图片）：名称、类型（不带参数的小写 MIME 类型）、大小、在邮件中的部分路径和
 * 取出后的本地文件。isContentAvailable 表示本地文件已有内容。
 */
public class AttachmentViewInfo implements IAttachment {
    public final LocalMessage message;
    public final String path;
    public final String displayName;
    public final long size;
    public final String contentId;
    private final String mimeType;
    private final File file;
    public boolean isContentAvailable;

    AttachmentViewInfo(LocalMessage message, String path, String displayName, String mimeType, long size,
                       String contentId) {
        this.message = message;
        this.path = path;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.contentId = contentId;
        this.file = message.getFolder().partFile(message.getUid(), path);
        // Reflects the file as it exists at construction; MessageViewInfo sets it to true after
        // writing the file itself.
        this.isContentAvailable = file.exists();
    }

    @Override
    public String getContentType() {
        return mimeType;
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    public File getFile() {
        return file;
    }

    /** 下载进度按它对应到附件。 */
    public String getTag() {
        // The file path is unique per folder, uid and part, which makes it usable as the progress
        // tag that listeners match.
        return file.getPath();
    }
}
