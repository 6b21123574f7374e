/*
 * ListView adapter for notice rows. getView fills each row's title and creator, and publishTime
 * turns the notice's text timestamp into a relative label.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.DetailResult;
import com.branoro.news.util.ShareTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公告列表的行：标题、发布人与发布时间（今天显示时刻，昨天显示“昨天”，更早显示月日）。
 */
public class NoticeAdapter extends McBaseAdapter<DetailResult> {
    private final LayoutInflater inflater;
    /**
     * Set through the ButterKnife binding created in the constructor. publishTime returns this
     * text for notices from the previous day.
     */
    @BindString(R.string.yesterday) String yesterday;

    public NoticeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        new NoticeAdapter_ViewBinding(this, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Every text view is looked up and overwritten, so
        // no values from the earlier item remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice, parent, false);
        }
        DetailResult notice = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(notice.getDocSubject());
        ((TextView) convertView.findViewById(R.id.item_creator)).setText(notice.getDocCreator());
        ((TextView) convertView.findViewById(R.id.item_time)).setText(publishTime(notice.getDocPublishTime()));
        return convertView;
    }

    private String publishTime(String time) {
        try {
            // The pattern matches the notice's stored text, parsed in the default locale and time
            // zone.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
            if (DateUtils.isToday(date.getTime())) {
                return new SimpleDateFormat("HH:mm").format(date);
            } else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
                return yesterday;
            }
            // Older dates, and dates after today, fall through to the month-and-day form.
            return ShareTimeUtil.getMonthDayFormat(date.getTime());
        } catch (ParseException e) {
            // Text in another shape is shown unchanged.
            return time;
        }
    }
}
