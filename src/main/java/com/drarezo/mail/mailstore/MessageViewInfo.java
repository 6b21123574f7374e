/*
 * Walks a stored message's MIME tree once to build what the viewer needs: the HTML body,
 * downloadable attachments, and inline parts indexed by Content-ID. Parts whose bytes came with
 * the message are copied to their part files during the walk, so extract writes to disk. Any
 * exception stops the walk and sets the failed flag instead of propagating. classifyAttachment
 * must run before imageAttachments is read, since that field stays null until then.
 */
package com.drarezo.mail.mailstore;

import com.drarezo.mail.helper.HtmlConverter;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimePart;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * 一封邮件显示所需的内容：HTML 正文（text/plain 转为 HTML，multipart/alternative 取 HTML），附件列表，
 * 内嵌图片（带 Content-ID 的非附件部分）和 cid 到本地文件的对应。邮件中已有内容的部分在取出时写到本地文件。
 */
public class MessageViewInfo {
    /** 同步时未下载的部分带这个头，值为服务器上的大小。 */
    public static final String HEADER_MISSING = "X-Local-Missing";

    public final LocalMessage message;
    public String text;
    public final List<AttachmentViewInfo> attachments = new ArrayList<>();
    public List<AttachmentViewInfo> imageAttachments;
    public final AttachmentResolver attachmentResolver = new AttachmentResolver();
    private final List<AttachmentViewInfo> mInlineAttachments = new ArrayList<>();
    private boolean mFailed;

    private MessageViewInfo(LocalMessage message) {
        this.message = message;
    }

    public static MessageViewInfo extract(LocalMessage message) {
        MessageViewInfo info = new MessageViewInfo(message);
        StringBuilder html = new StringBuilder();
        try {
            info.walk(message.getMimeMessage(), "", html);
            // text stays null, not empty, when no part produced body text.
            info.text = html.length() > 0 ? html.toString() : null;
        } catch (Exception e) {
            info.mFailed = true;
        }
        return info;
    }

    public boolean isFailed() {
        return mFailed;
    }

    /** 从内嵌部分中挑出图片。 */
    public void classifyAttachment() {
        imageAttachments = new ArrayList<>();
        for (AttachmentViewInfo info : mInlineAttachments) {
            if (info.getContentType().startsWith("image/")) {
                imageAttachments.add(info);
            }
        }
    }

    private void walk(Part part, String path, StringBuilder html) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            // In multipart/alternative, preferred ends at the last text/html child, or at child 0
            // if none is HTML. For example, plain then HTML gives 1. Other multiparts keep -1 and
            // walk every child.
            int preferred = -1;
            if (part.isMimeType("multipart/alternative")) {
                for (int i = 0; i < multipart.getCount(); i++) {
                    if (multipart.getBodyPart(i).isMimeType("text/html") || preferred < 0) {
                        preferred = i;
                    }
                }
            }
            for (int i = 0; i < multipart.getCount(); i++) {
                if (preferred < 0 || preferred == i) {
                    // Paths are 1-based and dotted; for example, the second child of part 1 is
                    // 1.2.
                    walk(multipart.getBodyPart(i), path.isEmpty() ? "" + (i + 1) : path + "." + (i + 1), html);
                }
            }
            return;
        }
        String missing = ((MimePart) part).getHeader(HEADER_MISSING, null);
        boolean attachment = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
        // Only a text part that is present, not marked as an attachment and unnamed becomes body
        // text; any other leaf is treated as an attachment.
        if (missing == null && !attachment && part.getFileName() == null
                && (part.isMimeType("text/html") || part.isMimeType("text/plain"))) {
            String content = (String) part.getContent();
            html.append(part.isMimeType("text/html") ? content : HtmlConverter.textToHtml(content));
            return;
        }
        String contentId = ((MimePart) part).getContentID();
        String name = part.getFileName();
        // A single-part message uses path 1. Size is the missing-header value, else 0, and a
        // non-numeric value fails the whole extract. Content-ID loses its angle brackets, so <a@b>
        // becomes a@b.
        AttachmentViewInfo info = new AttachmentViewInfo(message, path.isEmpty() ? "1" : path,
                name != null ? name : "noname", new ContentType(part.getContentType()).getBaseType().toLowerCase(),
                missing != null ? Long.parseLong(missing) : 0, contentId == null ? null : contentId.replaceAll("^<|>$", ""));
        // A missing part has only headers locally, so nothing is written until it is downloaded.
        if (missing == null && !info.isContentAvailable) {
            // The part's content came with the message: store it once as its own file.
            File file = info.getFile();
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = part.getInputStream()) {
                Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The temp copy plus rename means the part file appears only when complete; if the
            // rename fails, isContentAvailable stays false.
            info.isContentAvailable = tmp.renameTo(file);
        }
        // A part with a Content-ID that is not marked as an attachment counts as inline and goes
        // to the resolver instead of the list.
        if (contentId != null && !attachment) {
            mInlineAttachments.add(info);
            attachmentResolver.add(info);
        } else {
            attachments.add(info);
        }
    }
}
