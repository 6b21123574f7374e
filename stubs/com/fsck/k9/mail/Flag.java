package com.fsck.k9.mail;

/**
 * Stand-in for K-9 Mail's com.fsck.k9.mail.Flag (k9mail-library, not on Maven Central): the message
 * flags the app keeps. X_DOWNLOADED_FULL is local only: the whole message is in the local store.
 */
public enum Flag {
    /**
     * K-9's Flag has more constants than these five, such as DRAFT and X_SEND_FAILED.
     */
    SEEN, ANSWERED, FLAGGED, DELETED, X_DOWNLOADED_FULL
}
