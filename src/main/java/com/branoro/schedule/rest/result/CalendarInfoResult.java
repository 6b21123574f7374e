/*
 * Response model for one month of calendar data: a Result whose data holds one entry per date,
 * each with that day's units. NewCalendarFragment reads getCalendars to fill its date-keyed map.
 * UnitsBean is also the request body for add and edit and is put into an Intent as an extra, which
 * needs it to be Serializable. The grouping types have getters only, so their fields come from
 * deserializing the response. UnitsBean adds setters so a unit can be built or changed in the app.
 */
package com.branoro.schedule.rest.result;

import com.drarezo.http.result.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个用户某月的日历：按日期分组的日程单元。
 */
public class CalendarInfoResult extends Result<CalendarInfoResult.DataBean> {

    public static class DataBean {
        /**
         * One element per date that has units; the fragment treats a date with no element as
         * having no units.
         */
        private List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        public static class CalendarsBean {
            /** yyyy-MM-dd */
            private String date;
            private List<UnitsBean> units;

            public String getDate() {
                return date;
            }

            public List<UnitsBean> getUnits() {
                return units;
            }

            /**
             * 日程单元：日程（type 0）或会议（type 1）。
             */
            public static class UnitsBean implements Serializable {
                /**
                 * Values of type; the fragment opens the meeting page only for TYPE_MEETING.
                 */
                public static final int TYPE_SCHEDULE = 0;
                public static final int TYPE_MEETING = 1;

                /**
                 * Server id of the unit, the value that getUnit and cancel take.
                 */
                private String ucalendarid;
                /** 创建者 uid */
                private String userid;
                private int type;
                private String subject;
                /** yyyy-MM-dd HH:mm */
                private String starttime;
                private String endtime;
                private String place;
                /** 提前提醒的分钟数，-1 为不提醒 */
                private int remind = -1;
                /** 0 不重复，1 每天，2 每周，3 每月 */
                private int repeat;
                /**
                 * Starts as an empty list, so a newly built unit has no null participants unless
                 * setParticipants(null) is called.
                 */
                private ArrayList<String> participants = new ArrayList<>();

                public String getUcalendarid() {
                    return ucalendarid;
                }

                public String getUserid() {
                    return userid;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getSubject() {
                    return subject;
                }

                public void setSubject(String subject) {
                    this.subject = subject;
                }

                public String getStarttime() {
                    return starttime;
                }

                public void setStarttime(String starttime) {
                    this.starttime = starttime;
                }

                public String getEndtime() {
                    return endtime;
                }

                public void setEndtime(String endtime) {
                    this.endtime = endtime;
                }

                public String getPlace() {
                    return place;
                }

                public void setPlace(String place) {
                    this.place = place;
                }

                public int getRemind() {
                    return remind;
                }

                public void setRemind(int remind) {
                    this.remind = remind;
                }

                public int getRepeat() {
                    return repeat;
                }

                public void setRepeat(int repeat) {
                    this.repeat = repeat;
                }

                /**
                 * Returns the list itself, so a caller's changes change this unit.
                 */
                public ArrayList<String> getParticipants() {
                    return participants;
                }

                /**
                 * Stores the given list reference as it is.
                 */
                public void setParticipants(ArrayList<String> participants) {
                    this.participants = participants;
                }
            }
        }
    }
}
