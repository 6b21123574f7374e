/*
 * Immutable view model for a meeting invitation card, built by CalendarUtil.initCalendar. Its date
 * getters pick their formats by whether start and end fall on the same local calendar day. Each
 * format call builds a new SimpleDateFormat in the default locale and time zone.
 */
package com.drarezo.mail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 会议邀请的显示内容：起止时间、标题、地点、iCalendar 的 METHOD（reply）和本人（回复中为回复人）的
 * 参与状态 PARTSTAT（calendarType）。
 */
public class CalendarInfoEntity {
    private final Date mStart;
    private final Date mEnd;
    private final String mTitle;
    private final String mAddress;
    private final String mReply;
    private final String mCalendarType;

    public CalendarInfoEntity(Date start, Date end, String title, String address, String reply, String calendarType) {
        mStart = start;
        mEnd = end;
        mTitle = title;
        mAddress = address;
        mReply = reply;
        mCalendarType = calendarType;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 起止在同一天。 */
    public boolean isOneDay() {
        // Compares yyyyMMdd strings in the default time zone. For example, 09:00 to 18:00 on one
        // date counts as one day, while 23:00 to 01:00 the next morning does not.
        return format("yyyyMMdd", mStart).equals(format("yyyyMMdd", mEnd));
    }

    /** 会议已结束。 */
    public boolean isTimeOut() {
        // Checked against the current time on every call, so the answer changes as time passes.
        return mEnd.before(new Date());
    }

    /** 同一天：日期；否则：开始的日期和时间。 */
    public String getCalendarDate() {
        return format(isOneDay() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", mStart);
    }

    /** 同一天：起止时间；否则：结束的日期和时间。 */
    public String getCalendarTime() {
        return isOneDay() ? format("HH:mm", mStart) + "-" + format("HH:mm", mEnd) : format("yyyy-MM-dd HH:mm", mEnd);
    }

    public String getCalendarTitle() {
        return mTitle;
    }

    public String getCalendarAddress() {
        return mAddress;
    }

    public String getReply() {
        return mReply;
    }

    public String getCalendarType() {
        return mCalendarType;
    }
}
