/*
 * Stores each message of one account folder as plain files and reads them back as LocalMessage
 * objects. Uids are URL-encoded into file names, so characters such as slashes cannot split the
 * path, and getUids decodes them back. All file access except getMessages runs in synchronized
 * methods. save writes the raw bytes to a temp file and then the flags, and renames the temp file
 * to .eml only after both.
 */
package com.drarezo.mail.mailstore;

import android.content.Context;

import com.drarezo.mail.Account;
import com.fsck.k9.mail.Flag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地邮件库中的一个文件夹：目录 files/mail/账号uuid/文件夹名，每封邮件一个 uid.eml（MIME 原文，未下载的
 * 部分只有头）、uid.flags（标志）和 uid.parts/（已取出的附件，按部分路径命名）。
 */
public class LocalFolder {
    private final Account mAccount;
    private final String mName;
    private final File mDir;

    public LocalFolder(Context context, Account account, String name) {
        mAccount = account;
        mName = name;
        // The account uuid and the folder name together form the path, which keeps each account's
        // folders apart.
        mDir = new File(context.getFilesDir(), "mail/" + account.getUuid() + "/" + name);
    }

    public String getName() {
        return mName;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Every per-message file name is built here, so this encoding must match the decoding in
     * getUids. UTF-8 is always supported, so the catch is not expected to run.
     */
    private File file(String uid, String suffix) {
        try {
            return new File(mDir, URLEncoder.encode(uid, "UTF-8") + suffix);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public File partFile(String uid, String path) {
        return new File(file(uid, ".parts"), path);
    }

    public synchronized Set<String> getUids() {
        Set<String> uids = new HashSet<>();
        String[] names = mDir.list();
        // A directory that does not exist lists as null, which gives an empty set.
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".eml")) {
                try {
                    // Strips the four-character .eml suffix before decoding; .flags, .parts and
                    // .tmp entries are skipped.
                    uids.add(URLDecoder.decode(name.substring(0, name.length() - 4), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return uids;
    }

    /** 全部邮件，新的在前。 */
    public List<LocalMessage> getMessages() throws IOException {
        List<LocalMessage> messages = new ArrayList<>();
        // A uid whose .eml disappears between listing and reading comes back null and is left out.
        for (String uid : getUids()) {
            LocalMessage message = getMessage(uid);
            if (message != null) {
                messages.add(message);
            }
        }
        Collections.sort(messages, (a, b) -> b.getSentDate().compareTo(a.getSentDate()));
        return messages;
    }

    /** 本地没有这封邮件时返回 null。 */
    public synchronized LocalMessage getMessage(String uid) throws IOException {
        File eml = file(uid, ".eml");
        if (!eml.exists()) {
            return null;
        }
        Set<Flag> flags = EnumSet.noneOf(Flag.class);
        File flagFile = file(uid, ".flags");
        if (flagFile.exists()) {
            // Names are written each followed by a comma, so an empty file splits into one empty
            // piece, which is skipped. An unknown name makes valueOf throw
            // IllegalArgumentException.
            for (String name : new String(Files.readAllBytes(flagFile.toPath()), StandardCharsets.UTF_8).split(",")) {
                if (!name.isEmpty()) {
                    flags.add(Flag.valueOf(name));
                }
            }
        }
        try (InputStream in = new FileInputStream(eml)) {
            // Parse errors are rethrown as IOException, so callers handle a single checked type.
            return new LocalMessage(this, uid, in, flags);
        } catch (jakarta.mail.MessagingException e) {
            throw new IOException(e);
        }
    }

    /** 存入（或替换）一封邮件的原文和标志。 */
    public synchronized void save(String uid, byte[] raw, Set<Flag> flags) throws IOException {
        mDir.mkdirs();
        File tmp = file(uid, ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(raw);
        }
        saveFlags(uid, flags);
        // The rename comes last, so getUids only finds an .eml once it is fully written and its
        // flags exist. If the rename fails, an IOException is thrown and the .tmp file stays.
        if (!tmp.renameTo(file(uid, ".eml"))) {
            throw new IOException("cannot store message " + uid);
        }
    }

    public synchronized void saveFlags(String uid, Set<Flag> flags) throws IOException {
        mDir.mkdirs();
        StringBuilder names = new StringBuilder();
        for (Flag flag : flags) {
            names.append(flag.name()).append(',');
        }
        // The whole file is rewritten each time; an empty set leaves an empty file rather than
        // none.
        Files.write(file(uid, ".flags").toPath(), names.toString().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void delete(String uid) {
        file(uid, ".eml").delete();
        file(uid, ".flags").delete();
        // Parts are deleted one by one first, because File.delete does not remove a directory that
        // still has entries.
        File[] parts = file(uid, ".parts").listFiles();
        for (File part : parts == null ? new File[0] : parts) {
            part.delete();
        }
        file(uid, ".parts").delete();
    }
}
