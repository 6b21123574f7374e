/*
 * Renders (date, unit) pairs in Android's two-line list row. The first line is the subject,
 * wrapped in the schedule_meeting_subject string for meetings. The second line is the pair's date
 * followed by the start and end clock times.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;

/**
 * 日程单元列表，每行为（日期，单元）：主题，以及当天的起止时间。
 */
public class UnitAdapter extends McBaseAdapter<Pair<String, UnitsBean>> {
    private final Context context;

    public UnitAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; a reused row has both texts
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Pair<String, UnitsBean> row = getItem(position);
        // The times are cut with substring(11), which is the "HH:mm" part of "yyyy-MM-dd HH:mm".
        // For example, a start ending "09:00" and an end ending "10:30" give the date followed by
        // " 09:00-10:30". A time string shorter than eleven characters throws.
        UnitsBean unit = row.second;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(unit.getType() == UnitsBean.TYPE_MEETING
                ? context.getString(R.string.schedule_meeting_subject, unit.getSubject()) : unit.getSubject());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(row.first + " "
                + unit.getStarttime().substring(11) + "-" + unit.getEndtime().substring(11));
        return convertView;
    }
}
