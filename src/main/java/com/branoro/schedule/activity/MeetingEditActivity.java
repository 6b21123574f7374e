/*
 * Edits an existing meeting by overriding two ScheduleAddActivity hooks. initUnit takes the unit
 * from the "fdid" extra instead of building a new one, and submit sends it to client.edit instead
 * of client.add. The inherited onCreate fills the form, and the inherited save collects the edits.
 */
package com.branoro.schedule.activity;

import com.branoro.schedule.R;
import com.branoro.schedule.rest.CalendarRestClient;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;

/**
 * 编辑会议：以 "fdid" 传入的会议填表，保存时修改它。
 */
public class MeetingEditActivity extends MeetingAddActivity {

    @Override
    protected int getTitleRes() {
        return R.string.schedule_edit_meeting;
    }

    @Override
    protected UnitsBean initUnit() {
        // The extra must be present, because the inherited onCreate reads the fields of the
        // returned unit straight away.
        return (UnitsBean) getIntent().getSerializableExtra("fdid");
    }

    @Override
    protected Observable<Result<UnitsBean>> submit(CalendarRestClient client, UnitsBean unit) {
        return client.edit(unit);
    }
}
