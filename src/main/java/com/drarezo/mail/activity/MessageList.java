/*
 * Lists the INBOX of the account whose address comes in the account extra; Preferences looks it
 * up, or creates an unsaved one. onResume shows the local copy at once, and the sync listener
 * reloads the list when the server sync ends. A row tap builds a MessageReference from the account
 * uuid, the folder and the uid.
 */
package com.drarezo.mail.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.R;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.helper.Contacts;
import com.drarezo.mail.helper.MessageHelper;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.mail.mailstore.LocalMessage;
import com.fsck.k9.mail.Flag;

import java.io.IOException;
import java.util.Collections;

/**
 * 收件箱：账号（extra "account"，邮箱地址）的本地邮件列表，打开时先显示本地的再与服务器同步。
 * 点一封邮件打开 MessageViewActivity；已回复的邮件以 ANSWERED 标志打开，邮件页先同步收件箱。
 */
public class MessageList extends BaseActivity {
    private static final String INBOX = "INBOX";
    private Account mAccount;
    private LocalFolder mFolder;
    private final MessageAdapter mAdapter = new MessageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        setTitle(R.string.mail_inbox);
        // An address that is not stored yet yields a new account with no servers, and the sync
        // below uses it as it is.
        mAccount = Preferences.getPreferences(this).getAccountByEmail(getIntent().getStringExtra("account"));
        mFolder = new LocalFolder(this, mAccount, INBOX);
        ListView listView = findViewById(R.id.message_list);
        listView.setEmptyView(findViewById(R.id.message_list_empty));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LocalMessage message = mAdapter.getItem(position);
            MessageViewActivity.start(this, new MessageReference(mAccount.getUuid(), INBOX, message.getUid(),
                    message.isSet(Flag.ANSWERED) ? Flag.ANSWERED : null));
        });
        // The loading indicator is hidden on both success and failure, so every sync outcome ends
        // it.
        showLoading();
        MessagingController.getInstance(this).synchronizeMailbox(mAccount, INBOX, new MessagingListener() {
            @Override
            public void synchronizeMailboxFinished(Account account, String folder, int total, int numNewMessages) {
                hideLoading();
                refresh();
            }

            @Override
            public void synchronizeMailboxFailed(Account account, String folder, String message) {
                hideLoading();
                ToastBean.getInstance().showToast(R.string.mail_sync_failed);
            }
        }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * A read error clears the list instead of leaving the old rows.
     */
    private void refresh() {
        try {
            mAdapter.setData(mFolder.getMessages());
        } catch (IOException e) {
            mAdapter.setData(Collections.emptyList());
        }
    }

    private class MessageAdapter extends McBaseAdapter<LocalMessage> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
            LocalMessage message = getItem(position);
            TextView from = view.findViewById(R.id.message_from);
            from.setText(MessageHelper.toFriendly(message.getFrom(), Contacts.getInstance(MessageList.this)));
            // Bold marks unread messages, that is, those without the SEEN flag. It is set on every
            // bind so a reused row does not keep the previous message's style.
            from.getPaint().setFakeBoldText(!message.isSet(Flag.SEEN));
            ((TextView) view.findViewById(R.id.message_subject)).setText(TextUtils.isEmpty(message.getSubject())
                    ? getString(R.string.general_no_subject) : message.getSubject());
            ((TextView) view.findViewById(R.id.message_date)).setText(DateUtils.formatDateTime(MessageList.this,
                    message.getSentDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            // The flag marker is likewise set visible or gone on every bind, for the same reason.
            view.findViewById(R.id.message_flagged).setVisibility(message.isSet(Flag.FLAGGED) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
