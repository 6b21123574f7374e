/*
 * Opens the compose screen for an existing message, choosing reply, reply-all or forward as the
 * intent action; only the message reference travels to the screen, and the decryption result is
 * not passed on.
 */
package com.drarezo.mail.activity.compose;

import android.content.Context;
import android.os.Parcelable;

import com.drarezo.mail.activity.MessageReference;

/**
 * 打开写邮件页回复、全部回复或转发一封邮件。
 */
public class MessageActions {

    public static void actionReply(Context context, MessageReference messageReference, boolean replyAll,
                                   Parcelable decryptionResult) {
        MessageCompose.start(context, messageReference,
                replyAll ? MessageCompose.ACTION_REPLY_ALL : MessageCompose.ACTION_REPLY);
    }

    public static void actionForward(Context context, MessageReference messageReference, Parcelable decryptionResult) {
        MessageCompose.start(context, messageReference, MessageCompose.ACTION_FORWARD);
    }
}
