package com.fsck.k9.mail;

/**
 * Stand-in for K-9 Mail's com.fsck.k9.mail.MessagingException (k9mail-library, not on Maven Central).
 */
public class MessagingException extends Exception {
    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
