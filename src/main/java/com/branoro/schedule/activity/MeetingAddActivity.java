/*
 * Reuses ScheduleAddActivity's form with isMeeting set to true. The form then shows the place and
 * participants fields, types the new unit as a meeting and uses the meeting title.
 */
package com.branoro.schedule.activity;

import com.branoro.schedule.R;

/**
 * 新建会议：在日程之外还有地点与参与人（账号，逗号分隔）。
 */
public class MeetingAddActivity extends ScheduleAddActivity {

    @Override
    protected boolean isMeeting() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.schedule_add_meeting;
    }
}
