/*
 * Wraps a parsed MIME message with the folder and uid it was loaded from, so that flag changes are
 * written back. The constructor applies stored flags through super.setFlag, which avoids rewriting
 * the file it just read. Each later setFlag call rewrites the complete flag file.
 */
package com.drarezo.mail.mailstore;

import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.internet.MimeMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * 本地库中的一封邮件：所在文件夹、uid 和标志；改标志即写回本地库。
 */
public class LocalMessage extends MimeMessage {
    private final LocalFolder mFolder;
    private final String mUid;

    LocalMessage(LocalFolder folder, String uid, InputStream in, Set<Flag> flags) throws jakarta.mail.MessagingException {
        super(in);
        mFolder = folder;
        mUid = uid;
        for (Flag flag : flags) {
            super.setFlag(flag, true);
        }
    }

    public LocalFolder getFolder() {
        return mFolder;
    }

    public String getUid() {
        return mUid;
    }

    @Override
    public void setFlag(Flag flag, boolean set) {
        super.setFlag(flag, set);
        try {
            mFolder.saveFlags(mUid, getFlags());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
