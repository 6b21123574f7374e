/*
 * Shows one stored mail message, identified by a MessageReference passed as a string extra.
 * onCreate resolves the account and either starts loading at once or, for references flagged
 * ANSWERED, first synchronises INBOX and then loads. MessageLoaderHelper reports back through
 * messageLoaderCallbacks: the LocalMessage is kept for the flag, delete and calendar actions, and
 * the MessageViewInfo drives the header, a one-time download of image attachments, the WebView
 * body and the attachment list. When the first attachment is a text/calendar invite, a panel shows
 * the event, and accept, tentative or decline replies are sent through CalendarUtil. Its
 * MessageBuilder.Callback and RefreshUIListener hooks then send the reply and redraw the panel.
 */
package com.drarezo.mail.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biweekly.parameter.ParticipationStatus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;
import com.drarezo.mail.Account;
import com.drarezo.mail.CalendarInfoEntity;
import com.drarezo.mail.CalendarUtil;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.compose.MessageActions;
import com.drarezo.mail.adapter.AttachmentAdapter;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.controller.NewAttachmentController;
import com.drarezo.mail.event.AttachmentProgressEvent;
import com.drarezo.mail.fragment.ConfirmationDialogFragment;
import com.drarezo.mail.fragment.ProgressDialogFragment;
import com.drarezo.mail.helper.Contacts;
import com.drarezo.mail.helper.HtmlConverter;
import com.drarezo.mail.helper.MessageHelper;
import com.drarezo.mail.helper.Utility;
import com.drarezo.mail.mailstore.AttachmentResolver;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.IAttachment;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.MessageViewInfo;
import com.drarezo.mail.mailstore.ProgressButtonListener;
import com.drarezo.mail.mailstore.ProgressFileOutputStream;
import com.drarezo.mail.message.MessageBuilder;
import com.drarezo.mail.view.MessageWebView;
import com.drarezo.mail.view.MultiAddressLayout;
import com.drarezo.mail.view.NonLockingScrollView;
import com.drarezo.mail.view.OptionLayout;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.widget.ActionSheet;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is also the listener for its confirmation dialogs, for the MessageBuilder that
 * produces calendar replies, and for CalendarUtil's refresh after a reply is sent.
 */
public class MessageViewActivity extends MailBaseActivity implements ConfirmationDialogFragment.ConfirmationDialogFragmentListener,
        MessageBuilder.Callback, CalendarUtil.RefreshUIListener {

    @BindView(com.branoro.connect.R.layout.view_num_keyboard)
    MultiAddressLayout senderAddress;
    @BindView(com.branoro.wrap.R.layout.view_more_menu2)
    TextView sender;
    @BindView(R.layout.abc_list_menu_item_icon)
    TextView calendarAcceptTv;
    @BindView(com.branoro.wrap.R.layout.view_common_text_list_item)
    TextView calendarRejectTv;
    @BindView(com.branoro.connect.R.layout.item_session_content)
    TextView calendarEndTimeTv;
    @BindView(com.branoro.wrap.R.layout.fragment_list)
    TextView date;
    @BindView(com.branoro.connect.R.layout.view_contact_group_header)
    TextView calendarReplyTv;
    @BindView(com.branoro.connect.R.layout.fragment_main_contacts)
    TextView calendarDateTv;
    private static final int ACTIVITY_CHOOSE_FOLDER_MOVE = 1;
    private static final int ACTIVITY_CHOOSE_FOLDER_COPY = 2;
    /**
     * Intent extra key: intent() stores the reference's identity string under it and onCreate
     * parses it back.
     */
    private static final String ARG_REFERENCE = "reference";
    @BindView(com.branoro.connect.R.layout.view_session_shortcut_item)
    TextView calendarStartTimeTv;
    /**
     * Not bound by ButterKnife; initActionbar finds it inside the custom toolbar layout, as it
     * does badge and deleteButton.
     */
    ImageView backButton;
    @BindView(com.branoro.connect.R.layout.recipient_token_item)
    TextView labelCopy;
    @BindView(com.branoro.wrap.R.layout.brcode_camera)
    MultiAddressLayout ccAddress;
    private static final int ACTIVITY_CHOOSE_DIRECTORY = 3;
    @BindView(com.branoro.connect.R.layout.ysf_emoji_layout)
    Toolbar toolbar;
    @BindView(com.branoro.wrap.R.layout.file_picker_view_chat_gallery_item)
    CoordinatorLayout coordinatorLayout;
    @BindView(com.branoro.connect.R.layout.view_contact_group_item)
    LinearLayout requestMethod;
    @BindView(com.branoro.connect.R.layout.view_chat_bottom)
    NonLockingScrollView nonLockingScrollView;
    @BindView(com.branoro.connect.R.layout.ysf_dialog_bot_product_detail)
    TextView calendarTimeTv;
    @BindView(com.branoro.connect.R.layout.activity_message_search)
    TextView calendarAddressTv;
    @BindView(com.branoro.connect.R.layout.view_session_shortcut_layout)
    ImageView stateFlagged;
    private MessagingController mController;
    @BindView(com.branoro.connect.R.layout.view_rich_voice)
    View simpleHeader;
    /**
     * Created in code by initWebView rather than bound, and inserted into container; onDestroy
     * destroys it and removes it again.
     */
    MessageWebView mMessageContentView;
    @BindView(com.branoro.wrap.R.layout.file_picker_search)
    LinearLayout container;
    @BindView(com.branoro.connect.R.layout.ysf_dialog_content_double_btn)
    TextView title;
    @BindView(com.branoro.wrap.R.layout.activity_result)
    TextView attachment;
    @BindView(com.branoro.connect.R.layout.layout_contact_guide_tips)
    RecyclerView recyclerView;
    /**
     * Built in onCreate with messageLoaderCallbacks, and used again by loadMailImage to reload the
     * message once images are downloaded.
     */
    private MessageLoaderHelper messageLoaderHelper;
    /**
     * Stays null until the WebView page first finishes for a message with attachments, so onEvent
     * must check it before forwarding progress.
     */
    private AttachmentAdapter mAttachmentAdapter;
    /**
     * 末加载过
     */
    private boolean hasLoaded = false;
    /**
     * Null until onMessageDataLoadFinished runs; clickFlagButton and doPositiveClick return
     * without acting while it is null.
     */
    private LocalMessage mMessage;
    TextView badge;
    TextView deleteButton;
    @BindView(com.branoro.connect.R.layout.fragment_pattern_lock)
    View detailHeader;

    @BindView(com.branoro.connect.R.layout.activity_wxpage_demo)
    TextView calendarTitleTv;
    private Account mAccount;
    private MessageReference mMessageReference;
    @BindView(com.branoro.connect.R.layout.activity_fragment_container)
    TextView actionMore;
    @BindView(com.branoro.connect.R.layout.activity_crop_image_activity)
    TextView actionHide;
    @BindView(com.branoro.connect.R.layout.activity_contact_chooser)
    OptionLayout actionFlag;
    @BindView(com.branoro.connect.R.layout.activity_group_assistant)
    OptionLayout actionReply;
    @BindView(com.branoro.connect.R.layout.activity_group_call)
    OptionLayout actionReplyAll;
    @BindView(com.branoro.connect.R.layout.activity_contact_search)
    OptionLayout actionForward;
    @BindView(com.branoro.connect.R.layout.activity_remarks_edit)
    AppBarLayout appbar;
    @BindView(com.branoro.connect.R.layout.ysf_include_video_progress_layout)
    TextView calendarUnSureTv;
    @BindView(com.branoro.connect.R.layout.activity_write_sn_code)
    LinearLayout calendarContent;
    @BindView(com.branoro.wrap.R.layout.sn_view_chat_message_from)
    View line;
    /**
     * Bit 8 (256) is ORed into request codes started for the loader helper, so a helper code of 3
     * reaches startIntentSenderForResult as 259.
     */
    public static final int REQUEST_MASK_LOADER_HELPER = (1 << 8);
    /**
     * Bit 9, value 512, kept apart from the loader helper's bit so the two request ranges cannot
     * overlap.
     */
    public static final int REQUEST_MASK_CRYPTO_PRESENTER = (1 << 9);
    /**
     * Replaced by a new instance each time showCalendar sees a text/calendar type; the calendar
     * buttons and onMessageBuildSuccess use whichever instance is current.
     */
    private CalendarUtil calendarUtil;

    /**
     * Convenience launcher that builds the intent below and starts it from the given context.
     */
    public static void start(final Context context, final MessageReference messageReference) {
        context.startActivity(intent(context, messageReference));
    }

    /**
     * Only the identity string goes into the intent, not the reference object, so onCreate must
     * rebuild it with MessageReference.parse.
     */
    public static Intent intent(final Context context, MessageReference messageReference) {
        Intent intent = new Intent(context, MessageViewActivity.class);
        intent.putExtra(ARG_REFERENCE, messageReference.toIdentityString());
        return intent;
    }
    /**
     * Supplies the layout that the base activity places inside the toolbar; initActionbar later
     * looks up the back, badge and delete views in it.
     */
    @Override
    public int getCustomActionBarLayout() {
        return R.layout.layout_message_view_bar;
    }
    @Override
    public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        // Makes that custom layout fill the whole toolbar in both directions.
        return new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);
        // Binding must come before initActionbar and initWebView, because both use bound views
        // such as toolbar, container and the calendar buttons.
        ButterKnife.bind(this);
        initActionbar(toolbar);
        // Also wires the three calendar reply buttons through initCalendarView.
        initWebView();
        // Only the "more" item opens the full address list; any other action on an address is
        // ignored here.
        receiverAddress.setOnItemClickListener(new MultiAddressLayout.OnItemClickListener() {
            @Override
            public void onClick(int action, Address address) {
               if(action == R.id.action_more){
                    String title= getString(R.string.message_compose_quote_header_to);
                   // Drops the last character of the quote-header string before using it as the
                   // list title (a five-character string becomes four); the string must be
                   // non-empty, since substring(0, -1) throws.
                   title = title.substring(0,title.length()-1);
                   AddressListActivity.start(MessageViewActivity.this,title,receiverAddress.getAddresses());
                }
            }
        });
        ccAddress.setOnItemClickListener(new MultiAddressLayout.OnItemClickListener() {
            @Override
            public void onClick(int action, Address address) {
                if(action == R.id.action_more){
                    String title= getString(R.string.message_compose_quote_header_cc);
                    title = title.substring(0,title.length()-1);
                    AddressListActivity.start(MessageViewActivity.this,title,ccAddress.getAddresses());
                }
            }
        });
        // The messageLoaderCallbacks field is set by its initializer before onCreate runs, so it
        // is already non-null when passed to the helper here.
        mController = MessagingController.getInstance(context);
        messageLoaderHelper = new MessageLoaderHelper(context,
                getSupportLoaderManager(),
                getSupportFragmentManager(),
                messageLoaderCallbacks);
        Intent intent = getIntent();
        String messageRef = intent.getStringExtra(ARG_REFERENCE);
        mMessageReference = MessageReference.parse(messageRef);
        // Looks the account up by the UUID stored in the reference; initMail treats a null account
        // as a non-POP3 store.
        mAccount = Preferences.getPreferences(getApplicationContext()).getAccount(mMessageReference.getAccountUuid());
        // A reference without a flag loads straight away; one flagged ANSWERED shows the spinner
        // and syncs first. For any other flag, onCreate starts no load.
        if(mMessageReference.getFlag() == null) {
            initMail();
        }else{
            if(mMessageReference.getFlag() == Flag.ANSWERED) {
                showLoading();
                synchronizeMailbox();
            }
        }


    }
    /**
     * Chooses how to get the message into the loader: POP3 accounts first fetch it from the
     * server, and every other store loads the local copy at once.
     */
    private void initMail() {
        String uri = "";
        if (mAccount != null) {
            uri = mAccount.getStoreUri();
        }
        // The store type is read from the URI prefix; an empty URI, as with a missing account,
        // falls into the local branch.
        if (!TextUtils.isEmpty(uri) && uri.startsWith("pop3")) {
            // The ANSWERED path from onCreate has already shown the spinner, so it is shown here
            // only for unflagged references.
            if(mMessageReference.getFlag() == null) {
                showLoading();
            }
            MessagingController.getInstance(context).loadMessageRemote(mAccount,
                    mMessageReference.getFolderName(), mMessageReference.getUid(), new MessagingListener() {
                        @Override
                        public void loadMessageRemoteFinished(Account account, String folder, String uid) {
                            hideLoading();
                            if (mMessageReference.equals(account.getUuid(), folder, uid)) {
                                // The loader helper is started on the UI thread, since this
                                // callback is not tied to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageLoaderHelper.asyncStartOrResumeLoadingMessage(mMessageReference, null);
                                    }
                                });

                            }
                        }

                        @Override
                        public void loadMessageRemoteFailed(Account account, String folder, String uid, Throwable t) {
                            hideLoading();
                            if (mMessageReference.equals(account.getUuid(), folder, uid)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(MessageViewActivity.this)
                                                .setTitle(android.R.string.dialog_alert_title)
                                                .setMessage(R.string.mail_attachment_download_failed)
                                                .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        }).show();
                                    }
                                });

                            }

                        }
                    });
        } else {
            hideLoading();
            // Non-POP3 messages are expected to be in the local store already, so the loader
            // starts with no remote fetch.
            messageLoaderHelper.asyncStartOrResumeLoadingMessage(mMessageReference, null);
        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // During a configuration change the helper keeps its loader state for the new instance;
        // otherwise it is torn down completely.
        if (isChangingConfigurations()) {
            messageLoaderHelper.onDestroyChangingConfigurations();
        } else {
            messageLoaderHelper.onDestroy();
        }
        // The WebView is destroyed first and then detached from container, the reverse of how
        // initWebView set it up.
        mMessageContentView.destroy();
        container.removeView(mMessageContentView);
    }

    @Override
    protected void initActionbar(@NonNull Toolbar toolbar) {
        super.initActionbar(toolbar);
        // These views come from getCustomActionBarLayout's layout inside the toolbar, so they are
        // found by id after the base class has set it up.
        backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        badge = (TextView) toolbar.findViewById(R.id.badge);
        deleteButton = (TextView) toolbar.findViewById(R.id.delete_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Deleting only opens the confirmation dialog; the delete itself happens in
        // doPositiveClick.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsDialog(R.id.dialog_confirm_delete);
            }
        });
    }
    /**
     * Creates the message WebView in code and places it in container, after wiring the calendar
     * buttons.
     */
    public void initWebView(){
        initCalendarView();
        mMessageContentView = new MessageWebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inserted at child index 1, so container must already hold at least one child from the
        // layout, or addView throws IndexOutOfBoundsException.
        container.addView(mMessageContentView, 1, params);
        mMessageContentView.configure();
        // When the package name contains ".boe", long clicks on the body return true, which
        // consumes them so the WebView's default long-press handling does not run.
        if(getPackageName().contains(".boe")){
            mMessageContentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }


    /**
     * The two header buttons switch between the simple and the detailed header through
     * showDetailHeader(boolean).
     */
    @OnClick(R.id.show_detail_header)
    public void showDetailHeader(){
        showDetailHeader(true);
    }
    @OnClick(R.id.hide_detail_header)
    public void hideDetailHeader(){
        showDetailHeader(false);
    }
    /**
     * Opens an action sheet with two entries whose labels reflect the message's current SEEN and
     * FLAGGED state; it does nothing until the message has loaded.
     */
    @OnClick(R.id.action_flag)
    public void clickFlagButton(){
        if(mMessage==null)
            return;
        final String markAsReadString = getString(mMessage.isSet(Flag.SEEN) ? R.string.mark_as_unread_action : R.string.mark_as_read_action);
        final String flagString = getString(mMessage.isSet(Flag.FLAGGED) ? R.string.unflag_action : R.string.flag_action);
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 is the read entry. The new SEEN value is true when the label offered
                // "mark as read", so an unread message becomes read and a read one becomes unread.
                if(index == 0) {
                    mController.setFlag(mAccount, mMessage.getFolder().getName(), Collections.singletonList(mMessage), Flag.SEEN, TextUtils.equals(markAsReadString, getString(R.string.mark_as_read_action)));
                }else{
                    // Same rule for the star: a message that is not flagged shows the flag label,
                    // so newState is true and the message gets flagged.
                    boolean newState = TextUtils.equals(flagString, getString(R.string.flag_action));
                    mController.setFlag(mAccount, mMessage.getFolder().getName(), Collections.singletonList(mMessage), Flag.FLAGGED, newState);
                    // The header star is updated locally here, because populateHeader does not run
                    // again after a flag change.
                    stateFlagged.setVisibility(newState ?View.VISIBLE:View.GONE);
                }
            }
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setOtherButtonTitles( markAsReadString, flagString)
                .setCancelButtonTitle(android.R.string.cancel)
                .setListener(listener)
                .setCancelableOnTouchOutside(true).build().show();
    }
    /**
     * Reply and reply-all differ only in the boolean passed with the reference; forward uses the
     * same reference.
     */
    @OnClick(R.id.action_reply)
    public void clickReplyButton(){
        MessageActions.actionReply(this, mMessageReference, false, null);
    }
    @OnClick(R.id.action_reply_all)
    public void clickReplyAllButton(){
        MessageActions.actionReply(this, mMessageReference, true, null);
    }
    @OnClick(R.id.action_forward)
    public void clickForward(){
        MessageActions.actionForward(this, mMessageReference, null);
    }

    /**
     * Order matters: the header is filled first, then missing images start downloading, and then
     * the body and attachment list are rendered.
     */
    private void showMessage(final MessageViewInfo messageViewInfo) {

        populateHeader(messageViewInfo);

        loadMailImage(messageViewInfo);

        displayMessageViewContainer(messageViewInfo);
    }
    @BindView(R.layout.view_common_line_margin_top)
    MultiAddressLayout receiverAddress;
    @BindView(com.branoro.connect.R.layout.view_common_line_margin_left)
    TextView receiver;

    /**
     * Fills the subject, friendly sender and recipient names from Contacts, the address chips, the
     * CC row, the star and the sent date from the parsed message.
     */
    private void populateHeader(MessageViewInfo messageViewInfo) {
        Message message = messageViewInfo.message;
        // An empty or null subject is replaced by the general no-subject string.
        title.setText(TextUtils.isEmpty(message.getSubject()) ?
                getString(R.string.general_no_subject) : message.getSubject());
        Contacts contacts = Contacts.getInstance(this);
        CharSequence fromFriendly = MessageHelper.toFriendly(message.getFrom(), contacts);
        CharSequence toFriendly = MessageHelper.toFriendly(message.getRecipients(Message.RecipientType.TO),
                contacts);
        Address[] from = message.getFrom();
        Address[] to = message.getRecipients(Message.RecipientType.TO);
        Address[] cc = message.getRecipients(Message.RecipientType.CC);
        sender.setText(fromFriendly);
        receiver.setText(toFriendly);
        senderAddress.setData(from);
        receiverAddress.setData(to);
        // The CC label and row are shown only when there is at least one CC address; a null or
        // empty array hides both.
        if(cc != null&& cc.length>0){
            ccAddress.setVisibility(View.VISIBLE);
            labelCopy.setVisibility(View.VISIBLE);
            ccAddress.setData(cc);
        }else {
            ccAddress.setVisibility(View.GONE);
            labelCopy.setVisibility(View.GONE);
        }
        stateFlagged.setVisibility(message.isSet(Flag.FLAGGED)?View.VISIBLE:View.GONE);
        // Expects a non-null sent date; the flags give an abbreviated date with year and time in
        // the device's locale.
        String formatText = DateUtils.formatDateTime(this, message.getSentDate().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);
        date.setText(formatText);
    }

    /**
     * The simple and detailed headers are mutually exclusive: exactly one of the two is visible
     * after each call.
     */
    private void showDetailHeader(boolean showDetailHeader) {
        simpleHeader.setVisibility(showDetailHeader ? View.GONE : View.VISIBLE);
        detailHeader.setVisibility(showDetailHeader ? View.VISIBLE : View.GONE);
    }

    private MessageLoaderHelper.MessageLoaderCallbacks messageLoaderCallbacks =
            new MessageLoaderHelper.MessageLoaderCallbacks() {
                @Override
                public void onMessageDataLoadFinished(LocalMessage message) {
                    // Keeps the loaded message for the flag sheet, delete confirmation and
                    // calendar reply buttons.
                    mMessage = message;
                }

                @Override
                public void onMessageDataLoadFailed() {
                    Toast.makeText(getApplicationContext(),R.string.status_loading_error,Toast.LENGTH_LONG).show();
                }

                @Override
                public void onMessageViewInfoLoadFinished(MessageViewInfo messageViewInfo) {
                    // Only the first attachment is checked for a calendar invite; showCalendar
                    // ignores any content type other than text/calendar. The sender is the
                    // message's first From address.
                    if(messageViewInfo.attachments != null && messageViewInfo.attachments.size() > 0){
                        AttachmentViewInfo attachmentViewInfo = messageViewInfo.attachments.get(0);
                        String from = messageViewInfo.message.getFrom()[0].getAddress();
                        showCalendar(attachmentViewInfo.getContentType(),
                                from,attachmentViewInfo.getUri());
                    }
                    showMessage(messageViewInfo);
                }

                @Override
                public void onMessageViewInfoLoadFailed(MessageViewInfo messageViewInfo) {
                    // On a failed view-info load the partial info is still shown rather than
                    // leaving the screen blank.
                    showMessage(messageViewInfo);
                }

                @Override
                public void setLoadingProgress(int current, int max) {

                }

                @Override
                public void startIntentSenderForMessageLoaderHelper(IntentSender si, int requestCode,
                                                                    Intent fillIntent, int flagsMask, int flagsValues, int extraFlags) {
                    try {
                        // Tags the request code with the loader helper's mask so results can be
                        // routed back to that helper.
                        requestCode |= REQUEST_MASK_LOADER_HELPER;
                        MessageViewActivity.this.startIntentSenderForResult(si, requestCode, fillIntent, flagsMask, flagsValues, extraFlags);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("MailSDK", "Irrecoverable error calling PendingIntent!", e);
                    }
                }

                @Override
                public void onDownloadErrorMessageNotFound() {
                }

                @Override
                public void onDownloadErrorNetworkError() {
                }
            };

    /**
     * Runs its work at most once per activity after image attachments are found: it downloads
     * images whose content is not yet available, then reloads the message so the WebView can show
     * them.
     */
    private void loadMailImage(MessageViewInfo messageViewInfo) {
        if(!hasLoaded) {
            // classifyAttachment fills imageAttachments; with no images, the method returns before
            // hasLoaded is set, so the next call classifies again.
            messageViewInfo.classifyAttachment();
            if (messageViewInfo.imageAttachments == null || messageViewInfo.imageAttachments.isEmpty())
                return;
            List<AttachmentViewInfo> attachmentViewInfos = new ArrayList<>();
            for (AttachmentViewInfo attachmentViewInfo : messageViewInfo.imageAttachments) {
                if (attachmentViewInfo.isContentAvailable == false) {
                    attachmentViewInfos.add(attachmentViewInfo);
                }
            }
            if (attachmentViewInfos.size() > 0) {
                NewAttachmentController.getInstance(this).downloadAttachment(attachmentViewInfos).
                        observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        messageLoaderHelper.asyncReloadMessage();
                    }
                })
                        .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe();
            }
            // Set once the image list has been processed, whether or not any download was needed.
            hasLoaded = true;
        }

    }
    /**
     * Shows the attachment count label, renders the body in the WebView, and after the page loads
     * builds the attachment list and the count label's scroll action.
     */
    private void displayMessageViewContainer(final MessageViewInfo messageViewInfo) {
        String text = messageViewInfo.text;
        Message message = messageViewInfo.message;
        if(message!= null && message.hasAttachments()){
            List<AttachmentViewInfo> attachmentViewInfos =  messageViewInfo.attachments;
            // Calendar attachments are subtracted from the count, so three attachments of which
            // one is text/calendar show a count of 2.
            int size = attachmentViewInfos.size();
            for(AttachmentViewInfo attachmentViewInfo : attachmentViewInfos){
                //日历的内容单独处理，不需要显示日历邮件的标志
                if(TextUtils.equals("text/calendar",attachmentViewInfo.getContentType())){
                   size -- ;
                }
            }
            if(size > 0 ){
                attachment.setVisibility(View.VISIBLE);
                attachment.setText(String.format(getString(R.string.mail_attachment_count),size));
            }
        }else{
            attachment.setVisibility(View.GONE);
        }

        // A message with no text shows the empty-message placeholder wrapped as a status message
        // instead of a blank page.
        if (text == null ) {
            text = getString(R.string.webview_empty_message);
            text = HtmlConverter.wrapStatusMessage(text);
        }
        // Runs when the WebView finishes loading the page; the list is built here rather than up
        // front, so it is laid out after the body.
        MessageWebView.OnPageFinishedListener messageViewPageFinishedListener = new MessageWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished() {
                if(messageViewInfo.attachments!= null && messageViewInfo.attachments.size()>0){
                    mAttachmentAdapter = new AttachmentAdapter(messageViewInfo);
                    mAttachmentAdapter.setOnItemClickListener(new AttachmentAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(AttachmentAdapter adapter, AttachmentAdapter.ViewHolder holder, IAttachment attachment) {
                            AttachmentViewInfo attachmentViewInfo =(AttachmentViewInfo) attachment;
                            // 0: not downloaded, 1: downloading, 3: ready to open
                            if(holder.progressButton.getState() == 0){
                                holder.progressButton.setCurrentText(R.string.mail_downloading);
                                holder.progressButton.setState(1);
                                // Registers a listener so file-write progress for this attachment
                                // updates the holder's button while viewAttachment downloads it.
                                ProgressFileOutputStream.addListener(new ProgressButtonListener(attachmentViewInfo,holder.progressButton));
                                NewAttachmentController.getInstance(MessageViewActivity.this).viewAttachment(MessageViewActivity.this,attachmentViewInfo);
                            }else if(holder.progressButton.getState() == 3){
                                //查看大图
                                NewAttachmentController.getInstance(MessageViewActivity.this).viewAttachment(MessageViewActivity.this,attachmentViewInfo);
                            }
                        }
                    });
                    recyclerView.setAdapter(mAttachmentAdapter);
                    // The adapter and layout manager are replaced on every page finish, so a
                    // reload shows fresh attachment state.
                    recyclerView.setLayoutManager(new LinearLayoutManager(MessageViewActivity.this));
                    // The page finishes again after the inline-image reload; the divider is added once.
                    if(recyclerView.getItemDecorationCount() == 0){
                        recyclerView.addItemDecoration(new DividerItemDecoration(MessageViewActivity.this,DividerItemDecoration.VERTICAL));
                    }
                    // Nested scrolling is turned off so the list scrolls together with the
                    // surrounding NonLockingScrollView.
                    recyclerView.setNestedScrollingEnabled(false);
                    // Tapping the count label collapses the app bar and scrolls to the bottom,
                    // where the attachment list sits.
                    attachment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //先将appbarLayout 隐藏
                            CoordinatorLayout.LayoutParams layoutParams= (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();

                            CoordinatorLayout.Behavior behavior= layoutParams.getBehavior();
                            if(behavior instanceof AppBarLayout.Behavior){
                                int offset = ((AppBarLayout.Behavior) behavior).getTopAndBottomOffset();
                                // Scales the display height, e.g. a 1280-pixel display gives
                                // 1280/640*56 = 112 pixels; the behaviour's offset is set to minus
                                // that amount unless the current offset already equals it.
                                int dimenDp = (int) (ScreenUtil.getDisplayHeight(getApplicationContext())/640.0f*56.0f);
                                if(dimenDp!=offset){
                                    ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(-dimenDp);
                                }
                            }
                            // Scrolling to the bottom after the app bar has moved brings the
                            // attachment list into view.
                            nonLockingScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        };
        displayHtmlContentWithInlineAttachments(text, messageViewInfo.attachmentResolver, messageViewPageFinishedListener);

    }

    /**
     * Thin pass-through so the WebView loads HTML whose inline parts come from the resolver and
     * calls the listener when the page is done.
     */
    private void displayHtmlContentWithInlineAttachments(String htmlText, AttachmentResolver attachmentResolver, MessageWebView.OnPageFinishedListener onPageFinishedListener) {
        mMessageContentView.displayHtmlContentWithInlineAttachments(htmlText, attachmentResolver, onPageFinishedListener);
    }

    /**
     * 显示Dialog 提示框
     * @param id
     */
    private void showTipsDialog(int id){
        // Maps a dialog id to a fragment: delete and spam get confirmation dialogs, attachment
        // progress gets a progress dialog, and any other id throws.
        DialogFragment fragment;
        if(id == R.id.dialog_confirm_delete){
            String message = getString(R.string.dialog_confirm_delete_message);

            String confirmText = getString(R.string.dialog_confirm_delete_confirm_button);
            String cancelText = getString(R.string.dialog_confirm_delete_cancel_button);

            fragment = ConfirmationDialogFragment.newInstance(id,
                    getString(R.string.dialog_confirm_delete_title),
                    message,
                    confirmText,
                    cancelText);
        }else if(id == R.id.dialog_confirm_spam) {
            String title = getString(R.string.dialog_confirm_spam_title);
            // A quantity of 1 selects the singular form, since this screen handles a single
            // message.
            String message = getResources().getQuantityString(R.plurals.dialog_confirm_spam_message, 1);

            String confirmText = getString(R.string.dialog_confirm_spam_confirm_button);
            String cancelText = getString(R.string.dialog_confirm_spam_cancel_button);

            fragment = ConfirmationDialogFragment.newInstance(id, title, message, confirmText, cancelText);
        }else if(id == R.id.dialog_attachment_progress) {
            String message = getString(R.string.dialog_attachment_progress_title);
            fragment = ProgressDialogFragment.newInstance(null, message);
        } else {
            throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
        }
        // The tag is derived from the id, so each dialog kind has its own tag in the fragment
        // manager.
        fragment.show(getSupportFragmentManager(), getDialogTag(id));
    }
    /**
     * Locale.US keeps the digits ASCII whatever the device locale, e.g. an id of 42 gives
     * "dialog-42".
     */
    private String getDialogTag(int dialogId) {
        return String.format(Locale.US, "dialog-%d",dialogId);
    }

    @Override
    public void doPositiveClick(int dialogId) {
        // Only the delete confirmation has an action; it needs the message to be loaded, deletes
        // by reference and then closes the screen.
        if(dialogId == R.id.dialog_confirm_delete){
            if(mMessage!=null){
                mController.deleteMessage(mMessageReference,null);
                finish();
            }
        }
    }

    @Override
    public void doNegativeClick(int dialogId) {

    }

    @Override
    public void dialogCancelled(int dialogId) {

    }

    /**
     * Delivered on the main thread; progress arriving before the attachment list exists is
     * dropped, since the adapter is still null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttachmentProgressEvent event) {
        if (mAttachmentAdapter != null) {
            mAttachmentAdapter.notifyAttachmentDownloadProgress(event.getTag(), event.getCurrent());
        }
    }

    @Override
    public void onMessageBuildReturnPendingIntent(PendingIntent pendingIntent, int requestCode) {

    }

    /**
     * The builder has produced the calendar reply as a MIME message; CalendarUtil sends it from
     * the current account, using Contacts for the addresses.
     */
    @Override
    public void onMessageBuildSuccess(MimeMessage message, boolean isDraft) {
        Contacts contacts = Contacts.getInstance(this);
        calendarUtil.sentMsg(mAccount,contacts,message);
    }

    public Account getAccount() {
        return mAccount;
    }

    @Override
    public void onMessageBuildCancel() {

    }

    @Override
    public void onMessageBuildException(MessagingException me) {

    }

    /**
     * The three reply buttons differ only in participation status, subject label and body text;
     * each needs connectivity and otherwise shows a network error toast.
     */
    private void initCalendarView(){
        calendarAcceptTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.hasConnectivity(MessageViewActivity.this)) {
                    // The reply goes to the invite's first From address, with a subject made of
                    // the status label, a colon and the message title shown in the header.
                    String to = mMessage.getFrom()[0].getAddress();
                    calendarUtil.exportFile(ParticipationStatus.ACCEPTED.getValue(),mAccount.getEmail(), to, getApplication().getString(R.string.calendar_accept) + ":"
                            + title.getText().toString(),mAccount.getEmail()+ getApplication().getString(R.string.calendar_had_accept));
                } else {
                    Toast.makeText(MessageViewActivity.this, getApplication().getString(R.string.calendar_wifi_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        calendarUnSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.hasConnectivity(MessageViewActivity.this)) {
                    String to = mMessage.getFrom()[0].getAddress();
                    calendarUtil.exportFile(ParticipationStatus.TENTATIVE.getValue(),mAccount.getEmail(), to,
                            getApplication().getString(R.string.calendar_tentative) + ":" + title.getText().toString(),
                            mAccount.getEmail() + getApplication().getString(R.string.calendar_tentative));
                } else {
                    Toast.makeText(MessageViewActivity.this, getApplication().getString(R.string.calendar_wifi_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        calendarRejectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.hasConnectivity(MessageViewActivity.this)) {
                    String to = mMessage.getFrom()[0].getAddress();
                    calendarUtil.exportFile(ParticipationStatus.DECLINED.getValue(),mAccount.getEmail(), to,
                            getApplication().getString(R.string.calendar_reject) + ":" + title.getText().toString(),
                            mAccount.getEmail() + getApplication().getString(R.string.calendar_had_decline));
                } else {
                    Toast.makeText(MessageViewActivity.this, getApplication().getString(R.string.calendar_wifi_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Called after a calendar reply has been sent: it confirms with a toast and redraws the panel
     * through showCalendar with the given type, sender and URI.
     */
    @Override
    public void refreshUIListener(String action,String fromAddr,Uri uri) {
        Toast.makeText(this, getApplication().getString(R.string.mail_action_send_success), Toast.LENGTH_SHORT).show();

        showCalendar(action,fromAddr,uri);
    }
    //显示日历
    private void showCalendar(String action,String fromAddr,Uri uri){

        // Only text/calendar content builds the panel; a null entity from initCalendar leaves the
        // panel untouched.
        if(TextUtils.equals("text/calendar",action)){
            calendarUtil = new CalendarUtil(this);
            CalendarInfoEntity calendarInfoEntity = calendarUtil.initCalendar(this,action,uri);
            if(calendarInfoEntity!=null) {
                calendarContent.setVisibility(View.VISIBLE);
                // A one-day event puts the sent-date and date labels on these two views; a
                // multi-day event labels them start and end instead.
                if (calendarInfoEntity.isOneDay()) {
                    calendarEndTimeTv.setText(getApplication().getString(R.string.message_compose_quote_header_send_date));
                    calendarStartTimeTv.setText(getApplication().getString(R.string.font_size_message_list_date)+":");
                } else {
                    calendarEndTimeTv.setText(getApplication().getString(R.string.calendar_start));
                    calendarStartTimeTv.setText(getApplication().getString(R.string.calendar_end));
                }
                calendarDateTv.setText(calendarInfoEntity.getCalendarDate());
                calendarTimeTv.setText(calendarInfoEntity.getCalendarTime());
                calendarTitleTv.setText(calendarInfoEntity.getCalendarTitle());
                calendarAddressTv.setText(calendarInfoEntity.getCalendarAddress());
                String reply = calendarInfoEntity.getReply();
                String calendarStatus = calendarInfoEntity.getCalendarType();
                // An invite sent from this account's own address shows no reply controls at all.
                if(TextUtils.equals(fromAddr,mAccount.getEmail())){
                    //发件箱中收到的请求，不显示请求回复
                    line.setVisibility(View.GONE);
                    requestMethod.setVisibility(View.GONE);
                    calendarReplyTv.setVisibility(View.GONE);
                }
                else if(TextUtils.equals("REPLY",reply.toUpperCase())){
                    //只显示 REPLY 回复的状态
                    calendarReplyTv.setVisibility(View.VISIBLE);
                    requestMethod.setVisibility(View.GONE);
                    calendarReplyTv.setOnClickListener(null);
                    if(TextUtils.isEmpty(calendarStatus))
                        return;
                    // Statuses are upper-cased before matching, so "accepted" and "ACCEPTED" both
                    // show the accepted text; unknown statuses leave the text unchanged.
                    switch (calendarStatus.toUpperCase()){
                        case "ACCEPTED":
                            calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_accept));
                            break;
                        case "TENTATIVE":
                            calendarReplyTv.setText(getApplication().getString(R.string.calendar_tentative));
                           break;
                        case "DECLINED":
                            calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_decline));
                            break;
                        default:
                            break;
                    }
                }
                else if(TextUtils.equals("REQUEST",reply)){
                    line.setVisibility(View.VISIBLE);
                    if(calendarInfoEntity.isTimeOut()){
                        requestMethod.setVisibility(View.GONE);
                        calendarReplyTv.setVisibility(View.VISIBLE);
                        calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_time_out));
                    }else{
                        //显示请求状态
                        requestMethod.setVisibility(View.VISIBLE);
                        calendarReplyTv.setVisibility(View.GONE);
                    }
                }
                else if(TextUtils.equals("CANCEL",reply)){
                    line.setVisibility(View.VISIBLE);
                    if(calendarInfoEntity.isTimeOut()){
                        requestMethod.setVisibility(View.GONE);
                        calendarReplyTv.setVisibility(View.VISIBLE);
                        calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_canceled));
                    }else{
                        requestMethod.setVisibility(View.VISIBLE);
                        calendarReplyTv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void synchronizeMailbox() {
        // Always syncs INBOX, whatever folder the reference names. Completion or failure leads
        // back into initMail.
        mController.synchronizeMailbox(mAccount, "INBOX", mActivityCallback,null);
    }

    /**
     * Listener for the INBOX sync that onCreate starts for ANSWERED references.
     */
    private MessagingListener mActivityCallback = new MessagingListener() {
        @Override
        public void synchronizeMailboxFinished(Account account, String folder,
                                               int totalMessagesInMailbox, int numNewMessages) {
            super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
            // initMail now sees a non-null flag, so on the POP3 branch it does not show the
            // spinner again; the one shown by onCreate is hidden when the remote load ends.
            initMail();
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            // A failed sync (e.g. offline) still shows the local copy the list was showing, and
            // initMail hides the spinner.
            super.synchronizeMailboxFailed(account, folder, message);
            initMail();
        }

    };
}
