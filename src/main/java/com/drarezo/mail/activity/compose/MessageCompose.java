/*
 * Prepares a reply, reply-all or forward for one stored message and sends it. onCreate rebuilds
 * the message reference from the intent and loads the source message, then fills in the
 * recipients, subject and a quoted body. send turns the edited fields into a MessageBuilder. The
 * builder calls back asynchronously, and that callback hands the built message to
 * MessagingController. The two join calls share mListed, so one address appears only once across
 * To and Cc. After a reply is sent successfully, the source message gets the ANSWERED flag.
 */
package com.drarezo.mail.activity.compose;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;

import com.branoro.bean.ToastBean;
import com.branoro.commonui.activity.BaseActivity;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.helper.Contacts;
import com.drarezo.mail.helper.MessageHelper;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.MessageViewInfo;
import com.drarezo.mail.message.MessageBuilder;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 写邮件页：回复（发给原发件人）、全部回复（再加上原收件人和抄送，除去自己）或转发（带上已下载的附件）
 * 一封邮件，正文附上原邮件。发出后回复的原邮件标为已回复。
 */
public class MessageCompose extends BaseActivity implements MessageBuilder.Callback {
    /**
     * Each action string serves as the intent action and decides the recipients, the subject
     * prefix, In-Reply-To and the attachments; any action other than reply or forward gets the
     * reply-all title.
     */
    static final String ACTION_REPLY = "reply";
    static final String ACTION_REPLY_ALL = "reply_all";
    static final String ACTION_FORWARD = "forward";
    private static final String EXTRA_REFERENCE = "reference";
    private Account mAccount;
    private LocalMessage mSource;
    private MessageViewInfo mSourceInfo;
    private String mAction;
    private EditText mTo;
    private EditText mCc;
    private EditText mSubject;
    private EditText mBody;
    /**
     * Holds the lower-cased addresses already written to To or Cc. join fills it, so To must be
     * joined before Cc for a duplicate to stay in To.
     */
    private final Set<String> mListed = new HashSet<>();

    /**
     * Passes the message as its identity string, which onCreate turns back into a reference with
     * MessageReference.parse.
     */
    static void start(Context context, MessageReference reference, String action) {
        context.startActivity(new Intent(context, MessageCompose.class).setAction(action)
                .putExtra(EXTRA_REFERENCE, reference.toIdentityString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_compose);
        mTo = findViewById(R.id.compose_to);
        mCc = findViewById(R.id.compose_cc);
        mSubject = findViewById(R.id.compose_subject);
        mBody = findViewById(R.id.compose_body);
        findViewById(R.id.compose_send).setOnClickListener(v -> send());
        mAction = getIntent().getAction();
        MessageReference reference = MessageReference.parse(getIntent().getStringExtra(EXTRA_REFERENCE));
        mAccount = Preferences.getPreferences(this).getAccount(reference.getAccountUuid());
        // A read failure is handled like a missing message: a toast appears and the screen closes
        // before any field is filled.
        try {
            mSource = new LocalFolder(this, mAccount, reference.getFolderName()).getMessage(reference.getUid());
        } catch (IOException e) {
            mSource = null;
        }
        if (mSource == null) {
            ToastBean.getInstance().showToast(R.string.status_loading_error);
            finish();
            return;
        }
        // Extracted once; the quoted body uses its text, and send reuses its attachment list when
        // forwarding.
        mSourceInfo = MessageViewInfo.extract(mSource);
        boolean forward = ACTION_FORWARD.equals(mAction);
        setTitle(forward ? R.string.mail_forward : ACTION_REPLY.equals(mAction) ? R.string.mail_reply : R.string.mail_reply_all);
        // A forward leaves both recipient fields empty for the user to fill in.
        if (!forward) {
            List<Address> to = new ArrayList<>();
            // A reply goes to the original From addresses. Reply-all adds the original To to the
            // To field and the original Cc to the Cc field.
            Collections.addAll(to, mSource.getFrom());
            List<Address> cc = new ArrayList<>();
            if (ACTION_REPLY_ALL.equals(mAction)) {
                Collections.addAll(to, mSource.getRecipients(Message.RecipientType.TO));
                Collections.addAll(cc, mSource.getRecipients(Message.RecipientType.CC));
            }
            // To is joined before Cc, so an address found in both stays only in To.
            mTo.setText(join(to));
            mCc.setText(join(cc));
        }
        String subject = mSource.getSubject() == null ? "" : mSource.getSubject();
        String prefix = getString(forward ? R.string.mail_forward_prefix : R.string.mail_reply_prefix);
        // The prefix is added only when the subject does not already start with it, ignoring case.
        // For example, with a prefix of "Re: ", "RE: hi" stays as it is and "hi" becomes "Re: hi".
        mSubject.setText(subject.regionMatches(true, 0, prefix, 0, prefix.length()) ? subject : prefix + subject);
        Contacts contacts = Contacts.getInstance(this);
        // Two empty lines come first to hold the user's text. Then come a quoted header with the
        // unprefixed subject, and the source text with HTML markup removed by Html.fromHtml and
        // trimmed. A null text gives an empty quote.
        mBody.setText("\n\n" + getString(R.string.mail_original_message)
                + "\n" + getString(R.string.message_compose_quote_header_from) + " " + MessageHelper.toFriendly(mSource.getFrom(), contacts)
                + "\n" + getString(R.string.message_compose_quote_header_send_date) + " " + mSource.getSentDate()
                + "\n" + getString(R.string.message_compose_quote_header_to) + " "
                + MessageHelper.toFriendly(mSource.getRecipients(Message.RecipientType.TO), contacts)
                + "\n" + getString(R.string.message_compose_quote_header_subject) + " " + subject
                + "\n\n" + (mSourceInfo.text == null ? "" : Html.fromHtml(mSourceInfo.text).toString().trim()));
    }

    /** Addresses without this account's own and those already listed (To before Cc), comma separated. */
    private String join(List<Address> addresses) {
        List<String> list = new ArrayList<>();
        for (Address address : addresses) {
            // Both checks ignore case, and Set.add returns false for a repeat, so the first
            // occurrence wins. Example: To [a@x, Me@acct] for account me@acct, then Cc [A@X, b@y],
            // leaves only a@x in To and only b@y in Cc.
            if (!address.getAddress().equalsIgnoreCase(mAccount.getEmail()) && mListed.add(address.getAddress().toLowerCase())) {
                list.add(address.toString());
            }
        }
        // An empty list gives an empty string, leaving the field blank.
        return TextUtils.join(", ", list);
    }

    private void send() {
        try {
            // Recipients come from re-parsing the edited text; if To parses to no address, only a
            // toast is shown and nothing is built.
            Address[] to = Address.parse(mTo.getText().toString());
            if (to.length == 0) {
                ToastBean.getInstance().showToast(R.string.mail_no_recipient);
                return;
            }
            // From carries only the account email with no display name. In-Reply-To holds the
            // source Message-ID for replies and null for forwards.
            MessageBuilder builder = new MessageBuilder()
                    .setFrom(new Address(mAccount.getEmail(), null))
                    .setTo(to)
                    .setCc(Address.parse(mCc.getText().toString()))
                    .setSubject(mSubject.getText().toString())
                    .setText(mBody.getText().toString())
                    .setInReplyTo(ACTION_FORWARD.equals(mAction) ? null : mSource.getMessageId());
            if (ACTION_FORWARD.equals(mAction)) {
                // Only attachments already downloaded to a local file are attached; the rest are
                // left out without notice.
                for (AttachmentViewInfo attachment : mSourceInfo.attachments) {
                    if (attachment.isContentAvailable) {
                        builder.addAttachment(attachment.getFile(), attachment.displayName, attachment.getContentType());
                    }
                }
            }
            // The result arrives later through the MessageBuilder.Callback methods below.
            builder.buildAsync(this);
        } catch (MessagingException e) {
            // Any MessagingException raised while preparing the builder is reported the same way
            // as a build failure.
            onMessageBuildException(e);
        }
    }

    @Override
    public void onMessageBuildSuccess(MimeMessage message, boolean isDraft) {
        // The loading indicator stays up until one of the two listener callbacks runs; both are
        // posted to the main thread.
        showLoading();
        MessagingController.getInstance(this).sendMessage(mAccount, message, new MessagingListener() {
            @Override
            public void sendMessageFinished(Account account) {
                hideLoading();
                // Only replies mark the source ANSWERED. setFlag changes the local copy at once
                // and, for IMAP accounts, the server copy in the background.
                if (!ACTION_FORWARD.equals(mAction)) {
                    MessagingController.getInstance(MessageCompose.this).setFlag(mAccount, mSource.getFolder().getName(),
                            Collections.singletonList(mSource), Flag.ANSWERED, true);
                }
                ToastBean.getInstance().showToast(R.string.mail_action_send_success);
                // The screen closes only after a successful send.
                finish();
            }

            @Override
            public void sendMessageFailed(Account account, Throwable t) {
                hideLoading();
                // On failure the screen stays open with the user's text, so sending can be tried
                // again.
                ToastBean.getInstance().showToast(R.string.mail_send_failed);
            }
        });
    }

    /**
     * Does nothing; the screen stays as it is.
     */
    @Override
    public void onMessageBuildCancel() {
    }

    @Override
    public void onMessageBuildException(MessagingException me) {
        ToastBean.getInstance().showToast(R.string.mail_send_failed);
    }

    @Override
    public void onMessageBuildReturnPendingIntent(PendingIntent pendingIntent, int requestCode) {
    }
}
