/*
 * Shows one user's monthly schedule units as a day grid above a list, loaded from the calendar
 * service into the units map, which is keyed by date. showMonth runs for every month change and
 * every resume: it clears the selection, posts the month's first day on the event bus, drops stale
 * data, then requests the month and redraws. selectDay narrows the list to one day or widens it
 * back to the whole month. refresh rebuilds both the grid and the list from the shared month,
 * selectedDay and units state. Tapping a meeting row opens the meeting page with the unit itself
 * as the extra.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.adapter.UnitAdapter;
import com.branoro.schedule.rest.ScheduleRest;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：某用户（uid 为空时是自己）一个月的日程单元。上月/下月翻页，月份变化时发 DateEvent；
 * 点某天只列出当天的单元并发 DateEvent2（再点一次回到整月）；点会议打开会议详情。
 */
public class NewCalendarFragment extends RxFragment {
    private String uid;
    /**
     * Always on day 1 of the shown month, because onCreate sets it and adding months keeps the
     * day, so DayAdapter can read the weekday of the 1st straight from it.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * 0 means no day is selected and the list covers the whole month; otherwise it is a day of the
     * month, from 1 to the month's last day.
     */
    private int selectedDay;
    /**
     * Keys must match format("yyyy-MM-dd", day) exactly, or that day gets neither a dot nor rows.
     */
    private final Map<String, List<UnitsBean>> units = new HashMap<>();
    private final DayAdapter dayAdapter = new DayAdapter();
    private UnitAdapter unitAdapter;
    private TextView emptyView;

    public static NewCalendarFragment newInstance(String uid) {
        NewCalendarFragment fragment = new NewCalendarFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only set by newInstance; uid may be null, which the service treats as the
        // current user.
        uid = getArguments().getString("uid");
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_calendar, container, false);
        view.findViewById(R.id.btn_prev_month).setOnClickListener(v -> moveMonth(-1));
        view.findViewById(R.id.btn_next_month).setOnClickListener(v -> moveMonth(1));
        GridView grid = view.findViewById(R.id.grid_days);
        grid.setAdapter(dayAdapter);
        // Blank leading cells give day 0, which selectDay ignores.
        grid.setOnItemClickListener((parent, v, position, id) -> selectDay(dayAdapter.getItem(position)));
        unitAdapter = new UnitAdapter(getContext());
        ListView list = view.findViewById(R.id.list_units);
        list.setAdapter(unitAdapter);
        // Only meeting units open a page, passing the whole Serializable unit as the fdid extra;
        // tapping a schedule row does nothing.
        list.setOnItemClickListener((parent, v, position, id) -> {
            UnitsBean unit = unitAdapter.getItem(position).second;
            if (unit.getType() == UnitsBean.TYPE_MEETING) {
                startActivity(new Intent(getContext(), MeetingEditInfoActivity.class).putExtra("fdid", unit));
            }
        });
        emptyView = view.findViewById(R.id.empty_units);
        list.setEmptyView(emptyView);
        return view;
    }

    /**
     * Runs after onCreateView, so unitAdapter exists when showMonth calls refresh; each resume
     * also drops any selected day.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 回到本页（例如新建或取消之后）时重新取数据
        showMonth();
    }

    /**
     * Calendar.add rolls the year when needed, e.g. January plus -1 becomes December of the year
     * before, and the day stays 1.
     */
    private void moveMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        showMonth();
    }

    private void showMonth() {
        // The selection is reset and the old units cleared and redrawn before the request, so the
        // previous month's dots and rows vanish while it loads.
        selectedDay = 0;
        EventBus.getDefault().post(new MdEvent.DateEvent(format("yyyy-MM-dd", 0)));
        units.clear();
        refresh();
        // Retrofit leaves a null uid out of the query. io() unwraps the result or fails with the
        // server message, and bindToLifecycle drops the response once the fragment's lifecycle
        // ends.
        ScheduleRest.get(getContext()).getUnits(uid, format("yyyy-MM", 0))
                .compose(ScheduleRest.io())
                .compose(bindToLifecycle())
                .subscribe(data -> {
                    // Each returned day replaces its entry; days missing from the response stay
                    // missing and get no dot.
                    for (CalendarInfoResult.DataBean.CalendarsBean day : data.getCalendars()) {
                        units.put(day.getDate(), day.getUnits());
                    }
                    refresh();
                }, e -> ToastBean.getInstance().showToast(e.getMessage()));
    }

    private void selectDay(int day) {
        // Day 0 is a blank cell before the 1st.
        if (day == 0) {
            return;
        }
        // Tapping the selected day again returns to the whole month and posts the first-day
        // DateEvent; a different day posts DateEvent2 with that date in a year-month-day pattern.
        if (day == selectedDay) {
            selectedDay = 0;
            EventBus.getDefault().post(new MdEvent.DateEvent(format("yyyy-MM-dd", 0)));
        } else {
            selectedDay = day;
            EventBus.getDefault().post(new MdEvent.DateEvent2(format("yyyy年M月d日", day)));
        }
        refresh();
    }

    /** 当月 day 日（0 为 1 日）按 pattern 格式化。 */
    private String format(String pattern, int day) {
        // Works on a clone so month stays on day 1; Math.max turns day 0 into 1.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, Math.max(day, 1));
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    private void refresh() {
        // The grid is redrawn too, since its dots and highlight depend on units and selectedDay.
        dayAdapter.notifyDataSetChanged();
        List<Pair<String, UnitsBean>> rows = new ArrayList<>();
        // Days are walked in order, so rows come sorted by date and, within a day, in the server's
        // order; a nonzero selectedDay keeps only that date.
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            String date = format("yyyy-MM-dd", day);
            if ((selectedDay == 0 || selectedDay == day) && units.containsKey(date)) {
                for (UnitsBean unit : units.get(date)) {
                    rows.add(Pair.create(date, unit));
                }
            }
        }
        unitAdapter.setData(rows);
    }

    /** 月历格子：月初前的空格为 0，之后是 1..月末。 */
    private class DayAdapter extends BaseAdapter {

        /**
         * month sits on day 1, so DAY_OF_WEEK is the weekday of the 1st; subtracting SUNDAY (1)
         * gives the number of blank cells, 0 for a month starting on Sunday and 6 for Saturday.
         */
        private int offset() {
            return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        @Override
        public int getCount() {
            // E.g. a 31-day month starting on Wednesday has offset 3, giving 34 cells.
            return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        public Integer getItem(int position) {
            // With offset 3, positions 0 to 2 give 0 and position 3 gives day 1.
            return Math.max(position - offset() + 1, 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; new cells get two lines so cells with and without a dot
            // are the same height.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setLines(2);
            }
            int day = getItem(position);
            // The dot only needs the date to be a key in units, even if its list is empty.
            boolean busy = day > 0 && units.containsKey(format("yyyy-MM-dd", day));
            cell.setText(day == 0 ? "" : day + (busy ? "\n●" : "\n"));
            // Blank cells are never highlighted, because selectedDay 0 stands for no selection.
            cell.setBackgroundColor(day > 0 && day == selectedDay ? Color.LTGRAY : Color.TRANSPARENT);
            return cell;
        }
    }
}
