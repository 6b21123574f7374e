/*
 * Keeps the local mail store in step with the servers through Jakarta Mail. One instance per
 * application context holds a single Session and a single worker thread, so sync, load, flag,
 * delete and send jobs run one after another. Each job opens its own Store or Transport and closes
 * it before it ends. Results reach a MessagingListener through a main-thread Handler. A message is
 * identified by folder name and uid: the numeric UIDFolder uid for IMAP, the server's string uid
 * for POP3.
 */
package com.drarezo.mail.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.MessageViewInfo;
import com.drarezo.mail.mailstore.ProgressFileOutputStream;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.internet.ParameterList;

import org.eclipse.angus.mail.pop3.POP3Folder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 邮件的收发：与服务器（IMAP/POP3 收信，SMTP 发信，经 Jakarta Mail）和本地库之间的同步。网络操作在后台
 * 线程依次执行，回调都转到主线程。
 * IMAP 同步只下载邮件结构和 text/* 部分，其它部分（附件、图片）按需 {@link #downloadPart}；POP3 同步只取
 * 邮件头，整封邮件由 {@link #loadMessageRemote} 取回。
 */
public class MessagingController {
    private static final String TAG = "MailSDK";
    private static MessagingController sInstance;
    private final Context mContext;
    private final Session mSession;
    /**
     * Jobs never overlap because there is only one worker. downloadPart does not use it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MessagingController(Context context) {
        mContext = context;
        Properties props = new Properties();
        for (String protocol : new String[]{"imap", "pop3", "smtp"}) {
            // Jakarta Mail reads these values as milliseconds: 15 seconds to connect and 30
            // seconds per socket read, for each of the three protocols.
            props.put("mail." + protocol + ".connectiontimeout", "15000");
            props.put("mail." + protocol + ".timeout", "30000");
        }
        // With peek set, fetching IMAP content does not set \Seen on the server, so syncing or
        // loading a message leaves it unread there.
        props.put("mail.imap.peek", "true");
        props.put("mail.smtp.auth", "true");
        mSession = Session.getInstance(props);
    }

    /**
     * The instance is tied to the application context. A call whose application context differs
     * from the stored one replaces the instance, along with its session and executor.
     */
    public static synchronized MessagingController getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MessagingController(app);
        }
        return sInstance;
    }

    /**
     * The store URI supplies the protocol as its scheme, plus the host and port; the user name is
     * the account email. When the URI has no port, Uri.getPort gives -1, which Jakarta Mail treats
     * as the protocol's default port. The caller must close the returned store.
     */
    private Store connect(Account account) throws jakarta.mail.MessagingException {
        Uri uri = Uri.parse(account.getStoreUri());
        Store store = mSession.getStore(uri.getScheme());
        store.connect(uri.getHost(), uri.getPort(), account.getEmail(), account.getPassword());
        return store;
    }

    private static String uid(Folder folder, Message message) throws jakarta.mail.MessagingException {
        // Any folder that is not POP3 is cast to UIDFolder, and its long uid becomes a decimal
        // string.
        return folder instanceof POP3Folder ? ((POP3Folder) folder).getUID(message)
                : String.valueOf(((UIDFolder) folder).getUID(message));
    }

    /**
     * IMAP looks the uid up directly and gets null when no message has it. POP3 has no such
     * lookup, so the uids of all messages are fetched and scanned on every call. Returns null when
     * nothing matches.
     */
    private static Message findRemote(Folder folder, String uid) throws jakarta.mail.MessagingException {
        if (folder instanceof UIDFolder) {
            return ((UIDFolder) folder).getMessageByUID(Long.parseLong(uid));
        }
        Message[] messages = folder.getMessages();
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(messages, fp);
        for (Message message : messages) {
            if (uid.equals(uid(folder, message))) {
                return message;
            }
        }
        return null;
    }

    private static Set<Flag> flagsOf(Message message) throws jakarta.mail.MessagingException {
        Set<Flag> flags = EnumSet.noneOf(Flag.class);
        Flags remote = message.getFlags();
        // Only seen, answered and flagged are copied from the server; any other server flag is
        // dropped.
        for (Flag flag : new Flag[]{Flag.SEEN, Flag.ANSWERED, Flag.FLAGGED}) {
            if (remote.contains(toRemote(flag))) {
                flags.add(flag);
            }
        }
        return flags;
    }

    private static Flags.Flag toRemote(Flag flag) {
        switch (flag) {
            case SEEN:
                return Flags.Flag.SEEN;
            case ANSWERED:
                return Flags.Flag.ANSWERED;
            case FLAGGED:
                return Flags.Flag.FLAGGED;
            case DELETED:
                return Flags.Flag.DELETED;
            default:
                // Local flags with no server counterpart map to null.
                return null;
        }
    }

    /**
     * 同步文件夹：新邮件存入本地库，IMAP 邮件的标志按服务器更新，服务器上已没有的邮件从本地删除。
     * providedRemoteFolder 为已打开的服务器文件夹，null 时自行连接。
     */
    public void synchronizeMailbox(Account account, String folderName, MessagingListener listener, Folder providedRemoteFolder) {
        // The listener gets exactly one callback, posted to the main thread, for success or
        // failure.
        mExecutor.execute(() -> {
            Store store = null;
            try {
                // A folder passed in is used as it is. Only a store opened here is closed in
                // finally, since store stays null otherwise.
                Folder remote = providedRemoteFolder;
                if (remote == null) {
                    store = connect(account);
                    remote = store.getFolder(folderName);
                    remote.open(Folder.READ_ONLY);
                }
                LocalFolder local = new LocalFolder(mContext, account, folderName);
                Message[] messages = remote.getMessages();
                // Flags and uids for all messages are fetched in one batch before the loop,
                // instead of one round trip per message.
                FetchProfile fp = new FetchProfile();
                fp.add(FetchProfile.Item.FLAGS);
                fp.add(UIDFolder.FetchProfileItem.UID);
                remote.fetch(messages, fp);
                // Starts with every local uid. Each uid still on the server is removed from it, so
                // what remains after the loop is deleted locally.
                Set<String> stale = local.getUids();
                int newMessages = 0;
                for (Message message : messages) {
                    String uid = uid(remote, message);
                    stale.remove(uid);
                    LocalMessage localMessage = local.getMessage(uid);
                    if (localMessage == null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // A POP3 message is stored as headers only; an IMAP message is stored with
                        // its structure and text parts. POP3 messages start with no flags.
                        copyPartial(message, out, account.isPop3());
                        local.save(uid, out.toByteArray(), account.isPop3() ? EnumSet.noneOf(Flag.class) : flagsOf(message));
                        newMessages++;
                    } else if (!account.isPop3()) {
                        Set<Flag> flags = flagsOf(message);
                        if (localMessage.isSet(Flag.X_DOWNLOADED_FULL)) {
                            flags.add(Flag.X_DOWNLOADED_FULL);
                        }
                        local.saveFlags(uid, flags);
                    }
                }
                for (String uid : stale) {
                    local.delete(uid);
                }
                // total counts the messages on the server; added counts only the ones new to the
                // local store.
                int total = messages.length;
                int added = newMessages;
                mMainHandler.post(() -> listener.synchronizeMailboxFinished(account, folderName, total, added));
            } catch (Exception e) {
                Log.w(TAG, "sync failed", e);
                // Any exception, such as a missing folder or a dropped connection, becomes one
                // failure callback carrying the exception's message, which may be null.
                mMainHandler.post(() -> listener.synchronizeMailboxFailed(account, folderName, e.getMessage()));
            } finally {
                close(store);
            }
        });
    }

    /**
     * Writes the part's headers (a body part's from the server's BODYSTRUCTURE), then for multiparts each
     * child between the boundaries, for text parts the encoded body, and for other parts no body but a
     * HEADER_MISSING header with their size (headersOnly: the message's headers alone).
     */
    private static void copyPartial(Part part, OutputStream out, boolean headersOnly) throws Exception {
        if (part instanceof jakarta.mail.internet.MimeMessage) {
            // For the top-level message, every header line is copied exactly as received.
            Enumeration<String> lines = ((MimePart) part).getAllHeaderLines();
            while (lines.hasMoreElements()) {
                write(out, lines.nextElement());
            }
        } else {
            // A body part keeps only the four headers rebuilt below; its other header lines are
            // not copied.
            MimeBodyPart bodyPart = (MimeBodyPart) part;
            write(out, "Content-Type: " + part.getContentType());
            if (bodyPart.getEncoding() != null) {
                write(out, "Content-Transfer-Encoding: " + bodyPart.getEncoding());
            }
            if (part.getDisposition() != null) {
                // A name outside ASCII is encoded (RFC 2231): the local copy's headers are read back as ASCII.
                ParameterList parameters = new ParameterList();
                parameters.set("filename", part.getFileName(), "UTF-8");
                ContentDisposition disposition = new ContentDisposition(part.getDisposition(), parameters);
                write(out, "Content-Disposition: " + disposition);
            }
            if (bodyPart.getContentID() != null) {
                write(out, "Content-ID: " + bodyPart.getContentID());
            }
        }
        // With headersOnly, the blank line ends the header block and no body follows, whatever the
        // content type.
        if (headersOnly) {
            write(out, "");
        } else if (part.isMimeType("multipart/*")) {
            write(out, "");
            // The original boundary is reused so the copy still matches its Content-Type header.
            // For two children this writes --b, child 1, a blank line, --b, child 2, a blank line,
            // then --b--.
            String boundary = new ContentType(part.getContentType()).getParameter("boundary");
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                write(out, "--" + boundary);
                copyPartial(multipart.getBodyPart(i), out, false);
                write(out, "");
            }
            write(out, "--" + boundary + "--");
        } else if (part.isMimeType("text/*")) {
            write(out, "");
            // The raw stream keeps the transfer encoding, which matches the
            // Content-Transfer-Encoding header written above.
            try (InputStream in = part instanceof MimeBodyPart ? ((MimeBodyPart) part).getRawInputStream()
                    : ((jakarta.mail.internet.MimeMessage) part).getRawInputStream()) {
                copy(in, out);
            }
        } else {
            // Jakarta Mail returns -1 when a part's size is unknown; that case is written as 0.
            write(out, MessageViewInfo.HEADER_MISSING + ": " + Math.max(0, part.getSize()));
            write(out, "");
        }
    }

    private static void write(OutputStream out, String line) throws IOException {
        // Every line ends in CRLF, as MIME line syntax requires.
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until the end of the stream; the caller owns both streams and closes them.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** 取回整封邮件存入本地库（本地已是整封时直接完成）。 */
    public void loadMessageRemote(Account account, String folderName, String uid, MessagingListener listener) {
        mExecutor.execute(() -> {
            Store store = null;
            try {
                LocalFolder local = new LocalFolder(mContext, account, folderName);
                LocalMessage localMessage = local.getMessage(uid);
                // Any message without X_DOWNLOADED_FULL is fetched, including one not yet stored
                // locally. A full local copy skips the network and reports success at once.
                if (localMessage == null || !localMessage.isSet(Flag.X_DOWNLOADED_FULL)) {
                    store = connect(account);
                    Folder remote = store.getFolder(folderName);
                    remote.open(Folder.READ_ONLY);
                    Message message = findRemote(remote, uid);
                    if (message == null) {
                        throw new MessagingException("message " + uid + " is not on the server", null);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // writeTo produces the whole raw message with all its parts, which replaces
                    // the partial copy saved during sync.
                    message.writeTo(out);
                    // Existing local flags are kept and X_DOWNLOADED_FULL is added, so later loads
                    // and IMAP syncs treat the message as complete.
                    Set<Flag> flags = localMessage != null ? localMessage.getFlags() : EnumSet.noneOf(Flag.class);
                    flags.add(Flag.X_DOWNLOADED_FULL);
                    local.save(uid, out.toByteArray(), flags);
                }
                mMainHandler.post(() -> listener.loadMessageRemoteFinished(account, folderName, uid));
            } catch (Exception e) {
                Log.w(TAG, "load failed", e);
                mMainHandler.post(() -> listener.loadMessageRemoteFailed(account, folderName, uid, e));
            } finally {
                close(store);
            }
        });
    }

    /** 下载一个附件到它的本地文件，进度经 ProgressFileOutputStream 报告。在调用线程上执行。 */
    public void downloadPart(AttachmentViewInfo attachment) throws Exception {
        LocalMessage message = attachment.message;
        Account account = message.getFolder().getAccount();
        File file = attachment.getFile();
        file.getParentFile().mkdirs();
        // Data goes to a .tmp file next to the target and is renamed only after a complete copy,
        // so the real file exists only when it is whole.
        File tmp = new File(file.getPath() + ".tmp");
        ProgressFileOutputStream out = new ProgressFileOutputStream(tmp, attachment.getTag(), attachment.size);
        Store store = null;
        try {
            store = connect(account);
            Folder remote = store.getFolder(message.getFolder().getName());
            remote.open(Folder.READ_ONLY);
            Part part = findRemote(remote, message.getUid());
            // attachment.path is a dotted list of 1-based part numbers. For example, "2.1" takes
            // the message's second child (index 1), then that child's first child (index 0). The
            // walk stops at the first part that is not multipart, and any remaining numbers are
            // ignored.
            for (String index : attachment.path.split("\\.")) {
                if (part == null || !part.isMimeType("multipart/*")) {
                    break;
                }
                part = ((Multipart) part.getContent()).getBodyPart(Integer.parseInt(index) - 1);
            }
            // A message that is no longer on the server leaves part null.
            if (part == null) {
                throw new MessagingException("attachment is not on the server", null);
            }
            try (InputStream in = part.getInputStream()) {
                copy(in, out);
            }
            // Closing before the rename makes sure all data is written to the temp file.
            out.close();
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
            // The attachment is marked available before out.finish() runs.
            attachment.isContentAvailable = true;
            out.finish();
        } catch (Exception e) {
            // On any failure the partial temp file is deleted and fail is reported, then the
            // exception goes back to the caller.
            out.close();
            tmp.delete();
            out.fail();
            throw e;
        } finally {
            close(store);
        }
    }

    /** 本地立即改标志；IMAP 账号再到服务器上改。 */
    public void setFlag(Account account, String folderName, List<LocalMessage> messages, Flag flag, boolean newState) {
        // Local flags change on the calling thread before the server job is queued. POP3 accounts
        // keep the change only locally.
        for (LocalMessage message : messages) {
            message.setFlag(flag, newState);
        }
        if (account.isPop3()) {
            return;
        }
        // Server errors are only logged and the local change stays. The next sync of an IMAP
        // folder replaces local flags with the server's flags.
        mExecutor.execute(() -> {
            Store store = null;
            try {
                store = connect(account);
                Folder remote = store.getFolder(folderName);
                remote.open(Folder.READ_WRITE);
                for (LocalMessage message : messages) {
                    Message remoteMessage = findRemote(remote, message.getUid());
                    if (remoteMessage != null) {
                        remoteMessage.setFlag(toRemote(flag), newState);
                    }
                }
                // close(false) does not expunge, so only the flag change is committed.
                remote.close(false);
            } catch (Exception e) {
                Log.w(TAG, "set flag failed", e);
            } finally {
                close(store);
            }
        });
    }

    /** 从本地库立即删除，再从服务器上删除。 */
    public void deleteMessage(MessageReference reference, MessagingListener listener) {
        Account account = Preferences.getPreferences(mContext).getAccount(reference.getAccountUuid());
        // The local copy is deleted on the calling thread first. The server delete only logs its
        // errors, so if it fails, the next sync stores the message again while it is still on the
        // server.
        new LocalFolder(mContext, account, reference.getFolderName()).delete(reference.getUid());
        mExecutor.execute(() -> {
            Store store = null;
            try {
                store = connect(account);
                Folder remote = store.getFolder(reference.getFolderName());
                remote.open(Folder.READ_WRITE);
                Message message = findRemote(remote, reference.getUid());
                if (message != null) {
                    message.setFlag(Flags.Flag.DELETED, true);
                }
                // close(true) expunges, which removes the message flagged above; POP3 also removes
                // flagged messages at this point.
                remote.close(true);
            } catch (Exception e) {
                Log.w(TAG, "delete failed", e);
            } finally {
                close(store);
            }
        });
    }

    /** 经 SMTP 发出邮件。 */
    public void sendMessage(Account account, MimeMessage message, MessagingListener listener) {
        mExecutor.execute(() -> {
            // The transport URI supplies the protocol, host and port; the credentials are the same
            // as for the store.
            Uri uri = Uri.parse(account.getTransportUri());
            // Try-with-resources closes the transport after the send, or when the send fails.
            try (Transport transport = mSession.getTransport(uri.getScheme())) {
                transport.connect(uri.getHost(), uri.getPort(), account.getEmail(), account.getPassword());
                jakarta.mail.internet.MimeMessage mime = message.getMimeMessage();
                // saveChanges updates headers such as Message-ID before the message goes out.
                mime.saveChanges();
                // Recipients are read from the message's own recipient headers, including Bcc.
                transport.sendMessage(mime, mime.getAllRecipients());
                mMainHandler.post(() -> listener.sendMessageFinished(account));
            } catch (Exception e) {
                Log.w(TAG, "send failed", e);
                mMainHandler.post(() -> listener.sendMessageFailed(account, e));
            }
        });
    }

    /**
     * Accepts null, so finally blocks can call it whether or not connect succeeded. A close error
     * is only logged and does not replace the job's result.
     */
    private static void close(Store store) {
        try {
            if (store != null) {
                store.close();
            }
        } catch (jakarta.mail.MessagingException e) {
            Log.w(TAG, "close failed", e);
        }
    }
}
