/*
 * Renders PersonResult items in Android's two-line list row, with the name on top and the position
 * name below. McBaseAdapter supplies the items through getItem and setData.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.schedule.rest.result.PersonResult;

/**
 * 人员列表：姓名与职位。
 */
public class PersonAdapter extends McBaseAdapter<PersonResult> {
    private final Context context;

    public PersonAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse; a reused row just has
        // both texts overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The same two TextViews are looked up on each call, because no holder is kept on the row.
        PersonResult person = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(person.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(person.getPositionName());
        return convertView;
    }
}
