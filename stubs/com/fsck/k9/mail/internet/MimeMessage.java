package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Message;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * Stand-in for K-9 Mail's com.fsck.k9.mail.internet.MimeMessage (k9mail-library, not on Maven
 * Central): a MIME message. Parsing, headers and the part tree are handed on to Jakarta Mail's
 * MimeMessage, which {@link #getMimeMessage()} gives out for the protocol work.
 */
public class MimeMessage extends Message {
    private static final Session SESSION = Session.getInstance(new Properties());
    protected final jakarta.mail.internet.MimeMessage mMessage;

    public MimeMessage(jakarta.mail.internet.MimeMessage message) {
        mMessage = message;
    }

    public MimeMessage(InputStream in) throws jakarta.mail.MessagingException {
        this(new jakarta.mail.internet.MimeMessage(SESSION, in));
    }

    public static Session session() {
        return SESSION;
    }

    public jakarta.mail.internet.MimeMessage getMimeMessage() {
        return mMessage;
    }

    public String getMessageId() {
        try {
            return mMessage.getMessageID();
        } catch (jakarta.mail.MessagingException e) {
            return null;
        }
    }

    @Override
    public String getSubject() {
        try {
            return mMessage.getSubject();
        } catch (jakarta.mail.MessagingException e) {
            return null;
        }
    }

    @Override
    public Address[] getFrom() {
        try {
            return Address.from(mMessage.getFrom());
        } catch (jakarta.mail.MessagingException e) {
            return new Address[0];
        }
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        try {
            return Address.from(mMessage.getRecipients(type == RecipientType.TO ? jakarta.mail.Message.RecipientType.TO
                    : type == RecipientType.CC ? jakarta.mail.Message.RecipientType.CC : jakarta.mail.Message.RecipientType.BCC));
        } catch (jakarta.mail.MessagingException e) {
            return new Address[0];
        }
    }

    @Override
    public Date getSentDate() {
        try {
            Date date = mMessage.getSentDate();
            return date != null ? date : new Date(0);
        } catch (jakarta.mail.MessagingException e) {
            return new Date(0);
        }
    }

    /** True when some part is an attachment (named, or with disposition attachment). */
    @Override
    public boolean hasAttachments() {
        try {
            return hasAttachment(mMessage);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasAttachment(Part part) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                if (hasAttachment(multipart.getBodyPart(i))) {
                    return true;
                }
            }
            return false;
        }
        return part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
    }
}
