/*
 * Exercises the message view against the test mail server. Each test opens an inbox through
 * MailTests and opens one message. It then checks the header, body, attachments, flags, replies,
 * forwards, calendar invitations or view binding. Results are checked on the device side through
 * view fields and Robolectric shadows, and on the server side through the inbox messages MailApi
 * stores. Sync, downloads and sending finish asynchronously, so checks poll with waitFor. idle
 * runs the main looper between taps so that posted work such as dialogs and fragments has happened
 * before the next lookup.
 */
package com.drarezo.mail.activity;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.branoro.backend.MailApi;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.AppTestSupport;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.compose.MessageCompose;
import com.icegreen.greenmail.store.StoredMessage;

import jakarta.mail.Flags;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageViewActivityTest {
    /**
     * Mailbox of the first test account, used to read its inbox on the server.
     */
    private static final String ZHANGSAN = "zhangsan@connect.test";

    /**
     * Returns the first server inbox message whose subject matches, or null when none does. The
     * delete check relies on that null.
     */
    private static StoredMessage onServer(String email, String subject) throws Exception {
        for (StoredMessage message : MailApi.inbox(email)) {
            if (subject.equals(message.getMimeMessage().getSubject())) {
                return message;
            }
        }
        return null;
    }

    /** The text of the message's last part (decoded). */
    private static String lastPart(StoredMessage message) throws Exception {
        // Assumes a multipart message. The last body part is written through its data handler, so
        // the transfer encoding is undone before the bytes are read as UTF-8.
        jakarta.mail.Multipart parts = (jakarta.mail.Multipart) message.getMimeMessage().getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parts.getBodyPart(parts.getCount() - 1).getDataHandler().writeTo(out);
        return out.toString("UTF-8");
    }

    /** How many messages with this subject the address's inbox holds. */
    private static int count(String email, String subject) throws Exception {
        int n = 0;
        for (StoredMessage message : MailApi.inbox(email)) {
            // Duplicates are counted too, so an address that got the same reply twice would give
            // 2.
            n += subject.equals(message.getMimeMessage().getSubject()) ? 1 : 0;
        }
        return n;
    }

    /** Taps reply, reply all or forward on the message and opens the compose screen it starts. */
    private static MessageCompose compose(MessageViewActivity view, int action) {
        view.findViewById(action).performClick();
        // Uses the intent the view started on the click. setup runs the compose screen through
        // create, start and resume.
        return Robolectric.buildActivity(MessageCompose.class, MailTests.next(view)).setup().get();
    }

    private static String body(MessageViewActivity view) {
        // Data from the most recent loadDataWithBaseURL call. Only usable after MailTests.start,
        // which waits for a first load.
        return shadowOf(view.mMessageContentView).getLastLoadDataWithBaseURL().data;
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so clicks that post work have taken
        // effect before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeScreens();
    }

    @Test
    public void showsHeaderBodyWithInlineImageAndAttachmentList() throws Exception {
        MessageViewActivity view = MailTests.open(MailTests.openInbox("zhangsan", "123456"), "季度报告");
        assertEquals("李四", view.sender.getText().toString());
        // The header names receivers by display name, joined with a comma and a space.
        assertEquals("张三, 王五, 赵六", view.receiver.getText().toString());
        assertEquals(View.GONE, view.stateFlagged.getVisibility());
        // The date text depends on locale and clock, so only its presence is checked.
        assertFalse(view.date.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, view.ccAddress.getVisibility());
        // The inline image is downloaded once, then the body is shown again with the local file.
        waitFor(() -> body(view).contains("file:///") && !body(view).contains("cid:"));
        assertTrue(body(view).contains("附件是一季度报告"));
        assertEquals("1个附件", view.attachment.getText().toString());
        waitFor(() -> view.recyclerView.getChildCount() == 1);
        // Two of three receivers are shown; "more" opens the full list.
        view.receiverAddress.findViewById(R.id.action_more).performClick();
        // Read without waiting, because the "more" click must already have started the address
        // list for getComponent to work.
        Intent list = shadowOf(view).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("收件人", list.getStringExtra("title"));
        // The extra carries all three addresses, not only the ones shown in the row.
        assertEquals(3, list.getStringArrayListExtra("addresses").size());
    }

    @Test
    public void pop3AccountFetchesTheMessageBeforeShowingIt() throws Exception {
        MessageList inbox = MailTests.openInbox("lisi", "654321");
        MessageViewActivity view = MailTests.open(inbox, "测试计划");
        // Polled because the POP3 message has to be fetched from the server before its body
        // reaches the content view.
        waitFor(() -> body(view).contains("测试计划见下"));
        assertEquals("张三", view.sender.getText().toString());
    }

    @Test
    public void attachmentDownloadsWithProgressThenOpens() throws Exception {
        MessageViewActivity view = MailTests.open(MailTests.openInbox("zhangsan", "123456"), "季度报告");
        // The body is shown again once the inline image is down, with a new attachment list: tap that one.
        waitFor(() -> body(view).contains("file:///") && !body(view).contains("cid:"));
        waitFor(() -> view.recyclerView.getChildCount() == 1);
        // Looked up only after the list settles at one item, so the holder belongs to the rebuilt
        // list.
        RecyclerView.ViewHolder holder = view.recyclerView.findViewHolderForAdapterPosition(0);
        ProgressButton button = holder.itemView.findViewById(R.id.attachment_button);
        // The button state is 0 before the tap, 1 right after it, and 3 once the file has been
        // opened.
        assertEquals(0, button.getState());
        button.performClick();
        assertEquals(1, button.getState());
        Intent open = MailTests.next(view);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // Reads through the content URI in the view intent to check that the downloaded file is
        // not empty.
        assertTrue(view.getContentResolver().openInputStream(open.getData()).available() > 0);
        assertEquals(3, ((ProgressButton) view.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.attachment_button)).getState());
        // A second tap on the downloaded attachment must again start a view intent.
        view.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attachment_button).performClick();
        assertEquals(Intent.ACTION_VIEW, MailTests.next(view).getAction());
    }

    @Test
    public void headerFlagReplyAndDelete() throws Exception {
        MessageList inbox = MailTests.openInbox("zhangsan", "123456");
        MessageViewActivity view = MailTests.open(inbox, "季度报告");
        // The detail and simple headers switch as a pair: showing one hides the other.
        view.findViewById(R.id.show_detail_header).performClick();
        assertEquals(View.VISIBLE, view.detailHeader.getVisibility());
        assertEquals(View.GONE, view.simpleHeader.getVisibility());
        // Lets posted header work finish before the next tap.
        idle();
        view.findViewById(R.id.hide_detail_header).performClick();
        assertEquals(View.GONE, view.detailHeader.getVisibility());

        idle();
        view.findViewById(R.id.action_flag).performClick();
        idle();
        Fragment sheet = view.getSupportFragmentManager().findFragmentByTag("actionSheet");
        ((ViewGroup) sheet.getView()).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, view.stateFlagged.getVisibility());
        // Polls the server copy until the flag is stored there. Any failure reading it ends the
        // test as an AssertionError.
        waitFor(() -> {
            try {
                return onServer(ZHANGSAN, "季度报告").isSet(Flags.Flag.FLAGGED);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        idle();
        view.findViewById(R.id.action_reply).performClick();
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, MailTests.next(view)).setup().get();
        // The reply is sent with its prefilled fields unchanged. The test takes the compose screen
        // finishing as the send being done.
        compose.findViewById(R.id.compose_send).performClick();
        waitFor(compose::isFinishing);
        StoredMessage reply = onServer("lisi@connect.test", "Re: 季度报告");
        assertNotNull(reply);
        // The reply threads on the original: its In-Reply-To header equals the Message-ID of the
        // copy in the first account's inbox.
        assertEquals(onServer(ZHANGSAN, "季度报告").getMimeMessage().getMessageID(), reply.getMimeMessage().getHeader("In-Reply-To")[0]);
        waitFor(() -> {
            try {
                return onServer(ZHANGSAN, "季度报告").isSet(Flags.Flag.ANSWERED);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The answered message now opens with the ANSWERED flag: the inbox is synced before it is shown.
        view = MailTests.open(MailTests.inbox(inbox.getIntent()), "季度报告");
        // The reference extra in the new view intent carries the ANSWERED flag the list passed
        // along.
        assertEquals(com.fsck.k9.mail.Flag.ANSWERED, MessageReference.parse(view.getIntent().getStringExtra("reference")).getFlag());
        assertEquals("季度报告", view.title.getText().toString());
        // getLatestDialog must return a dialog created earlier in the test. None may still be
        // showing once the message is open.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        view.deleteButton.performClick();
        idle();
        // The confirm fragment's tag is a fixed prefix plus the dialog's resource id, so the
        // lookup builds the tag the same way.
        AlertDialog dialog = (AlertDialog) ((android.support.v4.app.DialogFragment) view.getSupportFragmentManager()
                .findFragmentByTag("dialog-" + R.id.dialog_confirm_delete)).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming finishes the view at once. The server copy is then polled until onServer
        // returns null.
        assertTrue(view.isFinishing());
        waitFor(() -> {
            try {
                return onServer(ZHANGSAN, "季度报告") == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The inbox sync an answered message waits for fails (server unreachable): the local copy is shown. */
    @Test
    public void answeredMessageShowsTheLocalCopyWhenTheSyncFails() throws Exception {
        MessageList inbox = MailTests.openInbox("zhangsan", "123456");
        // Tapping only yields the message's reference. The view is started by hand later so the
        // account can be changed first.
        MessageReference ref = MessageReference.parse(MailTests.tap(inbox, "欢迎使用邮件").getStringExtra("reference"));
        com.drarezo.mail.Preferences prefs = com.drarezo.mail.Preferences.getPreferences(inbox);
        com.drarezo.mail.Account account = prefs.getAccount(ref.getAccountUuid());
        // Keeps the password and transport URI but swaps the IMAP port in the store URI for port
        // 1, so connecting to the store fails.
        account.setServers(account.getPassword(), account.getStoreUri().replace(":" + MailApi.IMAP_PORT, ":1"), account.getTransportUri());
        // Saves the changed servers before the view is started.
        prefs.save(account);
        // The new reference copies account, folder and uid from the tapped one and adds the
        // ANSWERED flag.
        MessageViewActivity view = MailTests.start(MessageViewActivity.intent(inbox,
                new MessageReference(ref.getAccountUuid(), ref.getFolderName(), ref.getUid(), com.fsck.k9.mail.Flag.ANSWERED)));
        assertEquals("欢迎使用邮件", view.title.getText().toString());
        // The title is set and no dialog is showing, so the failed sync neither blocked nor
        // interrupted the opening.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forwardKeepsTheAttachmentsNamesAndTypes() throws Exception {
        MessageCompose compose = compose(MailTests.open(MailTests.openInbox("wangwu", "111111"), "活动安排"), R.id.action_forward);
        ((EditText) compose.findViewById(R.id.compose_to)).setText(ZHANGSAN);
        compose.findViewById(R.id.compose_send).performClick();
        waitFor(compose::isFinishing);
        jakarta.mail.Multipart parts = (jakarta.mail.Multipart) onServer(ZHANGSAN, "Fwd: 活动安排").getMimeMessage().getContent();
        // Part 0 is the forward's own text. Parts 1 and 2 must keep the original file names and
        // MIME types.
        assertEquals(3, parts.getCount());
        assertEquals("议程.txt", parts.getBodyPart(1).getFileName());
        assertTrue(parts.getBodyPart(1).isMimeType("text/plain"));
        assertEquals("名单.csv", parts.getBodyPart(2).getFileName());
        assertTrue(parts.getBodyPart(2).isMimeType("text/csv"));
    }

    @Test
    public void replyAllReachesEachAddressOnceAndNotTheUser() throws Exception {
        MessageCompose compose = compose(MailTests.open(MailTests.openInbox("wangwu", "111111"), "活动安排"), R.id.action_reply_all);
        // Reply all is sent to the prefilled recipients only.
        compose.findViewById(R.id.compose_send).performClick();
        waitFor(compose::isFinishing);
        for (String name : new String[]{"zhaoliu", "qianqi", "sunba", "zhoujiu"}) {
            // Exactly one copy per address shows that the reply-all list has no duplicates.
            assertEquals(name, 1, count(name + "@connect.test", "Re: 活动安排"));
        }
        // The sending account is left off the reply-all list.
        assertEquals(0, count("wangwu@connect.test", "Re: 活动安排"));
        // The copy one receiver got names four recipients, so a single message went to all the
        // addresses together.
        assertEquals(4, onServer("sunba@connect.test", "Re: 活动安排").getMimeMessage().getAllRecipients().length);
    }

    @Test
    public void invitationAcceptSendsTheReplyAndOfflineShowsAnError() throws Exception {
        MessageViewActivity view = MailTests.open(MailTests.openInbox("zhangsan", "123456"), "项目周会");
        // The calendar block shows the invitation's title and location, and its date field is
        // filled in some format.
        assertEquals(View.VISIBLE, view.calendarContent.getVisibility());
        assertEquals("项目周会", view.calendarTitleTv.getText().toString());
        assertEquals("三号楼会议室", view.calendarAddressTv.getText().toString());
        assertEquals(View.VISIBLE, view.requestMethod.getVisibility());
        assertFalse(view.calendarDateTv.getText().toString().isEmpty());

        ConnectivityManager cm = (ConnectivityManager) view.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the accept tap must stop with an error toast instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        view.calendarAcceptTv.performClick();
        assertEquals(view.getString(R.string.calendar_wifi_error), ShadowToast.getTextOfLatestToast());

        // Restores the network info saved above, so the second tap can send.
        shadowOf(cm).setActiveNetworkInfo(online);
        view.calendarAcceptTv.performClick();
        // The success toast comes after the send completes, so its text is polled.
        waitFor(() -> view.getString(R.string.mail_action_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view.calendarReplyTv.getVisibility());
        assertEquals(view.getString(R.string.calendar_had_accept), view.calendarReplyTv.getText().toString());
        // The reply lands in the inbox of the account used in the forward tests, with the accept
        // prefix on its subject. Its last part holds the calendar data.
        String reply = lastPart(onServer("wangwu@connect.test", "接受:项目周会"));
        // It must be an iCalendar REPLY whose participation status is ACCEPTED.
        assertTrue(reply.contains("METHOD:REPLY"));
        assertTrue(reply.contains("PARTSTAT=ACCEPTED"));
    }

    @Test
    public void everyBoundViewCarriesItsLayoutConstant() throws Exception {
        Intent intent = MailTests.tap(MailTests.openInbox("zhangsan", "123456"), "欢迎使用邮件");
        ActivityController<MessageViewActivity> controller = Robolectric.buildActivity(MessageViewActivity.class, intent).setup();
        MessageViewActivity view = controller.get();
        Set<Integer> ids = new HashSet<>();
        for (Field field : MessageViewActivity.class.getDeclaredFields()) {
            // Every View-typed field except the four names matched here must be the same object
            // that findViewById returns for its id.
            if (View.class.isAssignableFrom(field.getType()) && !field.getName().matches("backButton|badge|deleteButton|mMessageContentView")) {
                View bound = (View) field.get(view);
                assertTrue(field.getName(), bound == view.findViewById(bound.getId()));
                ids.add(bound.getId());
            }
        }
        // The bound fields carry 37 distinct ids, and one of them must equal the num-keyboard
        // layout constant from the other module's R class.
        assertEquals(37, ids.size());
        assertTrue(ids.contains(com.branoro.connect.R.layout.view_num_keyboard));
        // Destroys the activity so it does not outlive the test.
        controller.destroy();
    }
}
