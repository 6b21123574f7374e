/*
 * Immutable pointer to one message. toIdentityString turns it into a string and parse turns it
 * back. The account uuid, folder and uid are each Base64 encoded (URL-safe, no wrapping), so a
 * colon inside them cannot break the split on colons. The optional flag is appended by its enum
 * name.
 */
package com.drarezo.mail.activity;

import android.util.Base64;

import com.fsck.k9.mail.Flag;

import java.nio.charset.StandardCharsets;

/**
 * 指向一封邮件：账号 uuid、文件夹、uid，以及可选的标志。身份串形如
 * "#:账号:文件夹:uid[:标志]"，各段用 Base64 编码。
 */
public class MessageReference {
    private static final String IDENTITY_VERSION = "#";
    private final String mAccountUuid;
    private final String mFolderName;
    private final String mUid;
    private final Flag mFlag;

    public MessageReference(String accountUuid, String folderName, String uid, Flag flag) {
        mAccountUuid = accountUuid;
        mFolderName = folderName;
        mUid = uid;
        mFlag = flag;
    }

    /** 身份串无效时返回 null。 */
    public static MessageReference parse(String identity) {
        if (identity == null) {
            return null;
        }
        String[] tokens = identity.split(":");
        // Fewer than four parts, or a first part other than the version mark, gives null. Parts
        // after the fifth are ignored.
        if (tokens.length < 4 || !IDENTITY_VERSION.equals(tokens[0])) {
            return null;
        }
        try {
            return new MessageReference(decode(tokens[1]), decode(tokens[2]), decode(tokens[3]),
                    tokens.length > 4 ? Flag.valueOf(tokens[4]) : null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String toIdentityString() {
        String identity = IDENTITY_VERSION + ":" + encode(mAccountUuid) + ":" + encode(mFolderName) + ":" + encode(mUid);
        return mFlag == null ? identity : identity + ":" + mFlag.name();
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private static String decode(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    public String getAccountUuid() {
        return mAccountUuid;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public String getUid() {
        return mUid;
    }

    public Flag getFlag() {
        return mFlag;
    }

    /**
     * Compares only the three location fields and ignores the flag, so references that differ only
     * in flag are equal here.
     */
    public boolean equals(String accountUuid, String folderName, String uid) {
        return mAccountUuid.equals(accountUuid) && mFolderName.equals(folderName) && mUid.equals(uid);
    }
}
