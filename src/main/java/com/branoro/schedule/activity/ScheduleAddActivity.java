/*
 * Runs the form for creating a calendar unit. onCreate finds the fields, gets the unit from
 * initUnit and copies it into the form. Remind and repeat are chosen in RemindActivity and
 * RepeatCycleActivity and come back through onActivityResult. save copies the form back into the
 * unit and sends it through submit. Subclasses override isMeeting, getTitleRes, initUnit and
 * submit to create or edit meetings, and every step reads and writes the shared unit field.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.CalendarRestClient;
import com.branoro.schedule.rest.ScheduleRest;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.drarezo.http.result.Result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import io.reactivex.Observable;

/**
 * 新建日程：主题、起止时间、提醒（RemindActivity 选）与重复周期（RepeatCycleActivity 选），保存到日历。
 */
public class ScheduleAddActivity extends MdBaseActivity {
    private static final int REQUEST_REMIND = 1;
    private static final int REQUEST_REPEAT = 2;
    protected UnitsBean unit;
    private EditText etSubject;
    private EditText etStart;
    private EditText etEnd;
    private EditText etPlace;
    private EditText etParticipants;
    private TextView tvRemind;
    private TextView tvRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add);
        etSubject = findViewById(R.id.et_subject);
        etStart = findViewById(R.id.et_start);
        etEnd = findViewById(R.id.et_end);
        etPlace = findViewById(R.id.et_place);
        etParticipants = findViewById(R.id.et_participants);
        tvRemind = findViewById(R.id.tv_remind);
        tvRepeat = findViewById(R.id.tv_repeat);
        boolean meeting = isMeeting();
        // For plain schedules the place and participants fields are hidden, not removed, so save
        // still reads them.
        etPlace.setVisibility(meeting ? View.VISIBLE : View.GONE);
        etParticipants.setVisibility(meeting ? View.VISIBLE : View.GONE);
        getCustomActionBar().setTitle(getTitleRes());
        // The lambda reads unit when clicked, so it sees the unit assigned below. The current
        // remind value is passed to RemindActivity under the "fdid" key.
        tvRemind.setOnClickListener(v -> startActivityForResult(
                new Intent(context, RemindActivity.class).putExtra("fdid", unit.getRemind()), REQUEST_REMIND));
        tvRepeat.setOnClickListener(v -> startActivityForResult(
                new Intent(context, RepeatCycleActivity.class), REQUEST_REPEAT));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
        // Must run before the setText calls below and before any click, because everything after
        // this line reads unit.
        unit = initUnit();
        etSubject.setText(unit.getSubject());
        etStart.setText(unit.getStarttime());
        etEnd.setText(unit.getEndtime());
        etPlace.setText(unit.getPlace());
        // Participants are shown joined by commas, which is a form save splits apart again.
        etParticipants.setText(TextUtils.join(",", unit.getParticipants()));
        showRemindAndRepeat();
    }

    protected boolean isMeeting() {
        return false;
    }

    protected int getTitleRes() {
        return R.string.schedule_add_item;
    }

    /** 新单元：从下一个整点开始，持续一小时，不提醒，不重复。 */
    protected UnitsBean initUnit() {
        UnitsBean unit = new UnitsBean();
        unit.setType(isMeeting() ? UnitsBean.TYPE_MEETING : UnitsBean.TYPE_SCHEDULE);
        // The pattern "yyyy-MM-dd HH:mm" is the layout that ScheduleListActivity and UnitAdapter
        // cut with substring(0, 10) and substring(11).
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        // Setting the minutes to zero and adding an hour gives the next full hour: at 14:37 the
        // start is 15:00 and the end is 16:00. The seconds are not reset, but the pattern drops
        // them, and near midnight the hours roll over into the next day.
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        unit.setStarttime(sdf.format(c.getTime()));
        c.add(Calendar.HOUR_OF_DAY, 1);
        unit.setEndtime(sdf.format(c.getTime()));
        return unit;
    }

    /**
     * Hook for subclasses: MeetingEditActivity replaces this with client.edit.
     */
    protected Observable<Result<UnitsBean>> submit(CalendarRestClient client, UnitsBean unit) {
        return client.add(unit);
    }

    private void showRemindAndRepeat() {
        int remind = unit.getRemind();
        // The remind value in minutes is shown by range: below 0 as none, below 60 as minutes,
        // below 1440 as whole hours, otherwise as whole days. Integer division drops the
        // remainder, so 90 shows 1 hour and 2880 shows 2 days.
        tvRemind.setText(remind < 0 ? getString(R.string.schedule_remind_none)
                : remind < 60 ? getString(R.string.schedule_remind_minutes, remind)
                : remind < 1440 ? getString(R.string.schedule_remind_hours, remind / 60)
                : getString(R.string.schedule_remind_days, remind / 1440));
        // repeat is used as an index into schedule_repeat_labels, so it must lie within that
        // array.
        tvRepeat.setText(getResources().getStringArray(R.array.schedule_repeat_labels)[unit.getRepeat()]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result with no data, leaves the unit unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_REMIND) {
            // If the extra is missing, the current value is kept.
            unit.setRemind(data.getIntExtra("remind", unit.getRemind()));
        } else if (requestCode == REQUEST_REPEAT) {
            unit.setRepeat(data.getIntExtra("repeat", unit.getRepeat()));
        }
        // Refreshes both labels after either picker returns.
        showRemindAndRepeat();
    }

    private void save() {
        unit.setSubject(etSubject.getText().toString().trim());
        unit.setStarttime(etStart.getText().toString().trim());
        unit.setEndtime(etEnd.getText().toString().trim());
        unit.setPlace(etPlace.getText().toString().trim());
        ArrayList<String> participants = new ArrayList<>();
        // Splits on runs of ASCII commas, full-width commas and whitespace, then drops empty
        // pieces and duplicates, so "a，b  a" gives [a, b]. A leading separator produces an empty
        // first piece, which is skipped.
        for (String uid : etParticipants.getText().toString().split("[,，\\s]+")) {
            if (!uid.isEmpty() && !participants.contains(uid)) {
                participants.add(uid);
            }
        }
        unit.setParticipants(participants);
        showLoading();
        // doFinally hides the loading view after success or error, and bindToLifecycle ties the
        // request to this screen's lifecycle.
        submit(ScheduleRest.get(context), unit)
                .compose(ScheduleRest.io())
                .compose(bindToLifecycle())
                .doFinally(this::hideLoading)
                .subscribe(saved -> {
                    ToastBean.getInstance().showToast(R.string.schedule_saved);
                    // The screen closes only on success; after an error it stays open with the
                    // entered values and shows the error message.
                    finish();
                }, e -> ToastBean.getInstance().showToast(e.getMessage()));
    }
}
