/*
 * Empty callback base class for mailbox sync, remote message loads and sending; every method is a
 * no-op, so a subclass inherits silence for any event it does not override.
 */
package com.drarezo.mail.controller;

import com.drarezo.mail.Account;

/**
 * MessagingController 的回调，都在主线程。子类只覆盖关心的方法。
 */
public class MessagingListener {

    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void loadMessageRemoteFinished(Account account, String folder, String uid) {
    }

    public void loadMessageRemoteFailed(Account account, String folder, String uid, Throwable t) {
    }

    public void sendMessageFinished(Account account) {
    }

    public void sendMessageFailed(Account account, Throwable t) {
    }
}
