/*
 * Lists the current user's calendar units. onResume fetches them with getMine every time the
 * screen shows, pairs each unit with its date and hands the rows to UnitAdapter. Tapping a meeting
 * opens MeetingEditInfoActivity with that unit, and tapping a plain schedule does nothing.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ListView;

import com.branoro.bean.ToastBean;
import com.branoro.schedule.R;
import com.branoro.schedule.adapter.UnitAdapter;
import com.branoro.schedule.rest.ScheduleRest;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我创建的日程与会议，按开始时间排；点会议打开会议详情。
 */
public class ScheduleListActivity extends MdBaseActivity {
    private UnitAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_list);
        getCustomActionBar().setTitle(R.string.schedule_create_me);
        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.empty_tv));
        adapter = new UnitAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UnitsBean unit = adapter.getItem(position).second;
            if (unit.getType() == UnitsBean.TYPE_MEETING) {
                startActivity(new Intent(context, MeetingEditInfoActivity.class).putExtra("fdid", unit));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the list loads in onResume, it reloads whenever the user returns from the
        // meeting screen. The rows keep the server's order, since nothing here sorts them.
        ScheduleRest.get(context).getMine()
                .compose(ScheduleRest.io())
                .compose(bindToLifecycle())
                .subscribe(units -> {
                    List<Pair<String, UnitsBean>> rows = new ArrayList<>();
                    for (UnitsBean unit : units) {
                        // substring(0, 10) keeps the "yyyy-MM-dd" part of the start time, which
                        // UnitAdapter shows as the row's date; a start time shorter than ten
                        // characters throws.
                        rows.add(Pair.create(unit.getStarttime().substring(0, 10), unit));
                    }
                    adapter.setData(rows);
                }, e -> ToastBean.getInstance().showToast(e.getMessage()));
    }
}
