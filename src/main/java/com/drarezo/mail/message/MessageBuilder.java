/*
 * Collects the parts of an outgoing mail through chained setters, and buildAsync turns them into a
 * Jakarta Mail message, wraps it in the com.fsck.k9 MimeMessage type and hands it to a Callback.
 * The setters only store values, so their order doesn't matter and one builder can be built more
 * than once. Each attachment's file, name and content type sit in three parallel lists that
 * addAttachment always grows together, so index i in each list describes the same attachment.
 */
package com.drarezo.mail.message;

import android.app.PendingIntent;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 组装要发出的邮件：发件人、收件人、抄送、主题、纯文本正文、回复的邮件（In-Reply-To/References）和附件。
 * 结果交给 Callback。
 */
public class MessageBuilder {
    public interface Callback {
        void onMessageBuildSuccess(MimeMessage message, boolean isDraft);

        void onMessageBuildCancel();

        void onMessageBuildException(MessagingException me);

        void onMessageBuildReturnPendingIntent(PendingIntent pendingIntent, int requestCode);
    }

    private Address mFrom;
    /**
     * Recipient arrays start empty, so a build without setTo or setCc still works. The setters
     * keep the caller's array itself, so later changes to that array reach the message.
     */
    private Address[] mTo = new Address[0];
    private Address[] mCc = new Address[0];
    private String mSubject = "";
    private String mText = "";
    private String mInReplyTo;
    private final List<File> mFiles = new ArrayList<>();
    private final List<String> mTypes = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();

    public MessageBuilder setFrom(Address from) {
        mFrom = from;
        return this;
    }

    public MessageBuilder setTo(Address[] to) {
        mTo = to;
        return this;
    }

    public MessageBuilder setCc(Address[] cc) {
        mCc = cc;
        return this;
    }

    public MessageBuilder setSubject(String subject) {
        mSubject = subject;
        return this;
    }

    public MessageBuilder setText(String text) {
        mText = text;
        return this;
    }

    public MessageBuilder setInReplyTo(String messageId) {
        mInReplyTo = messageId;
        return this;
    }

    public MessageBuilder addAttachment(File file, String name, String contentType) {
        mFiles.add(file);
        mNames.add(name);
        mTypes.add(contentType);
        return this;
    }

    /**
     * Runs on the calling thread and calls back before returning, always with isDraft false. Any
     * exception is caught and reported through onMessageBuildException with its message kept, for
     * example a null sender when setFrom was never called or an unreadable attachment file.
     */
    public void buildAsync(Callback callback) {
        try {
            jakarta.mail.internet.MimeMessage message = new jakarta.mail.internet.MimeMessage(MimeMessage.session());
            message.setFrom(mFrom.toInternetAddress());
            message.setRecipients(Message.RecipientType.TO, toInternet(mTo));
            message.setRecipients(Message.RecipientType.CC, toInternet(mCc));
            message.setSubject(mSubject, "UTF-8");
            message.setSentDate(new Date());
            if (mInReplyTo != null) {
                message.setHeader("In-Reply-To", mInReplyTo);
                message.setHeader("References", mInReplyTo);
            }
            // Without attachments the body is one UTF-8 text part. With any, the text is the first
            // part of a multipart/mixed and the files follow in the order they were added, so two
            // attachments give three parts.
            if (mFiles.isEmpty()) {
                message.setText(mText, "UTF-8");
            } else {
                MimeMultipart mixed = new MimeMultipart("mixed");
                MimeBodyPart text = new MimeBodyPart();
                text.setText(mText, "UTF-8");
                mixed.addBodyPart(text);
                for (int i = 0; i < mFiles.size(); i++) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    attachment.attachFile(mFiles.get(i), mTypes.get(i), null);
                    attachment.setFileName(mNames.get(i));
                    mixed.addBodyPart(attachment);
                }
                message.setContent(mixed);
            }
            callback.onMessageBuildSuccess(new MimeMessage(message), false);
        } catch (Exception e) {
            callback.onMessageBuildException(new MessagingException(e.getMessage(), e));
        }
    }

    private static InternetAddress[] toInternet(Address[] addresses) {
        InternetAddress[] result = new InternetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = addresses[i].toInternetAddress();
        }
        return result;
    }
}
