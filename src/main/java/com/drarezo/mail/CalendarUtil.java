/*
 * Handles one meeting invitation per instance for MessageViewActivity. initCalendar must run
 * first: it parses the .ics file and keeps the calendar that exportFile later reads. exportFile
 * writes the reply into the cache directory, remembers the organizer and has the activity build
 * the reply message asynchronously. When the activity passes that message to sentMsg and the send
 * succeeds, the activity redraws the card from the reply file.
 */
package com.drarezo.mail;

import android.content.Context;
import android.net.Uri;

import com.branoro.bean.ToastBean;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.helper.Contacts;
import com.drarezo.mail.message.MessageBuilder;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.parameter.ParticipationStatus;
import biweekly.property.Attendee;
import biweekly.property.Method;

/**
 * 会议邀请（iCalendar，经 biweekly）：读出邀请的内容，按所选状态生成回复（METHOD:REPLY）并作为附件发给组织者，
 * 发出后让页面用回复重画会议卡片。
 */
public class CalendarUtil {
    private final MessageViewActivity mActivity;
    private ICalendar mCalendar;
    private File mReplyFile;
    private String mOrganizer;

    public interface RefreshUIListener {
        void refreshUIListener(String action, String fromAddr, Uri uri);
    }

    public CalendarUtil(MessageViewActivity activity) {
        mActivity = activity;
    }

    /** 读不出日程时返回 null。 */
    public CalendarInfoEntity initCalendar(Context context, String contentType, Uri uri) {
        // The URI's path is opened as a local file, so the URI must point to a file on disk.
        try (InputStream in = new FileInputStream(uri.getPath())) {
            mCalendar = Biweekly.parse(in).first();
            // Only the first calendar and its first event are read. An empty event list throws
            // here and ends in the null return.
            VEvent event = mCalendar.getEvents().get(0);
            Date start = event.getDateStart().getValue();
            // An event with no end is treated as ending at its start.
            Date end = event.getDateEnd() != null ? event.getDateEnd().getValue() : start;
            String partStat = "";
            String me = mActivity.getAccount().getEmail();
            // The first attendee with a status is taken as a fallback, and the account's own entry
            // overrides it when found. Example: attendees A (ACCEPTED) and me (TENTATIVE) give
            // TENTATIVE; A (ACCEPTED) and B (DECLINED) without me give ACCEPTED, because B no
            // longer replaces a non-empty value.
            for (Attendee attendee : event.getAttendees()) {
                if (attendee.getParticipationStatus() != null && (me.equalsIgnoreCase(attendee.getEmail()) || partStat.isEmpty())) {
                    partStat = attendee.getParticipationStatus().getValue();
                }
            }
            return new CalendarInfoEntity(start, end, event.getSummary() == null ? "" : event.getSummary().getValue(),
                    event.getLocation() == null ? "" : event.getLocation().getValue(),
                    mCalendar.getMethod() == null ? "" : mCalendar.getMethod().getValue(), partStat);
        } catch (Exception e) {
            return null;
        }
    }

    /** 生成回复文件并组装回复邮件（结果交给页面的 MessageBuilder.Callback）。 */
    public void exportFile(String partStat, String fromEmail, String toEmail, String subject, String body) {
        // Requires an earlier successful initCalendar, because mCalendar is read here. The reply
        // copies the invite's UID, times, summary, location and organizer so it refers to the same
        // event, and lists only the replying address with the chosen status.
        VEvent invite = mCalendar.getEvents().get(0);
        VEvent event = new VEvent();
        event.setUid(invite.getUid().getValue());
        event.setDateStart(invite.getDateStart().getValue());
        if (invite.getDateEnd() != null) {
            event.setDateEnd(invite.getDateEnd().getValue());
        }
        event.setSummary(invite.getSummary() == null ? null : invite.getSummary().getValue());
        event.setLocation(invite.getLocation() == null ? null : invite.getLocation().getValue());
        event.setOrganizer(invite.getOrganizer());
        Attendee attendee = new Attendee(null, fromEmail);
        attendee.setParticipationStatus(ParticipationStatus.get(partStat));
        event.addAttendee(attendee);
        ICalendar reply = new ICalendar();
        reply.setMethod(Method.reply());
        reply.addEvent(event);
        try {
            // The file name never changes, so each reply overwrites the previous one in the cache
            // directory.
            mReplyFile = new File(mActivity.getCacheDir(), "calendar-reply.ics");
            Biweekly.write(reply).go(mReplyFile);
        } catch (Exception e) {
            // If writing fails, no message is built and mOrganizer keeps its earlier value.
            ToastBean.getInstance().showToast(R.string.mail_send_failed);
            return;
        }
        // Saved for the send listener, which passes it as the fromAddr of the redraw.
        mOrganizer = toEmail;
        new MessageBuilder()
                .setFrom(new Address(fromEmail, null))
                .setTo(new Address[]{new Address(toEmail, null)})
                .setSubject(subject)
                .setText(body)
                .addAttachment(mReplyFile, mReplyFile.getName(), "text/calendar; method=REPLY; charset=UTF-8")
                .buildAsync(mActivity);
    }

    /** 发出回复；成功后以回复文件刷新页面。 */
    public void sentMsg(Account account, Contacts contacts, MimeMessage message) {
        // The listener reads mOrganizer and mReplyFile when the send finishes, not when it starts.
        // Another exportFile before then changes which organizer and file the redraw receives.
        MessagingController.getInstance(mActivity).sendMessage(account, message, new MessagingListener() {
            @Override
            public void sendMessageFinished(Account account) {
                mActivity.refreshUIListener("text/calendar", mOrganizer, Uri.fromFile(mReplyFile));
            }

            @Override
            public void sendMessageFailed(Account account, Throwable t) {
                ToastBean.getInstance().showToast(R.string.mail_send_failed);
            }
        });
    }
}
