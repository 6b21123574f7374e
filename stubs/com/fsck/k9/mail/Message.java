package com.fsck.k9.mail;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for K-9 Mail's com.fsck.k9.mail.Message (k9mail-library, not on Maven Central): the
 * headers the app reads and the message's flags.
 */
public abstract class Message {
    public enum RecipientType {
        TO, CC, BCC
    }

    private final EnumSet<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public abstract String getSubject();

    public abstract Address[] getFrom();

    public abstract Address[] getRecipients(RecipientType type);

    public abstract Date getSentDate();

    public abstract boolean hasAttachments();

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public void setFlag(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public Set<Flag> getFlags() {
        return EnumSet.copyOf(mFlags);
    }
}
