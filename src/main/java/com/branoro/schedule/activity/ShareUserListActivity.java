/*
 * Shows people linked to the user by calendar sharing. The "type" extra, 1 by default, chooses
 * both the title and the list that getShares returns. Each OrganizationUser is copied into a
 * PersonResult for PersonAdapter. Only for type 1 does tapping a person open ScheduleActivity with
 * that person's calendar.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.branoro.bean.ToastBean;
import com.branoro.model.OrganizationUser;
import com.branoro.schedule.R;
import com.branoro.schedule.adapter.PersonAdapter;
import com.branoro.schedule.rest.ScheduleRest;
import com.branoro.schedule.rest.result.PersonResult;

import java.util.ArrayList;

/**
 * 日历共享的人。type 1：把日历共享给我的人，点一人看他的日历；type 0：我把日历共享给的人。
 */
public class ShareUserListActivity extends MdBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_list);
        // Any value other than 1 gets the schedule_share_me title and no click handler, but is
        // still sent to getShares unchanged.
        int type = getIntent().getIntExtra("type", 1);
        getCustomActionBar().setTitle(type == 1 ? R.string.schedule_look_other : R.string.schedule_share_me);
        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.empty_tv));
        PersonAdapter adapter = new PersonAdapter(context);
        listView.setAdapter(adapter);
        if (type == 1) {
            listView.setOnItemClickListener((parent, view, position, id) -> {
                PersonResult person = adapter.getItem(position);
                // The uid was stored in the icon field during the conversion below, so getIcon
                // here returns the uid sent as "uid".
                startActivity(new Intent(context, ScheduleActivity.class)
                        .putExtra("uid", person.getIcon()).putExtra("userName", person.getName()));
            });
        }
        // The loading view stays until doFinally hides it, after either success or error.
        showLoading();
        ScheduleRest.get(context).getShares(type)
                .compose(ScheduleRest.io())
                .compose(bindToLifecycle())
                .doFinally(this::hideLoading)
                .subscribe(users -> {
                    ArrayList<PersonResult> results = new ArrayList<>();
                    for (OrganizationUser user : users) {
                        PersonResult person = new PersonResult();
                        // The uid goes into the icon field, which the click handler above reads
                        // back as the user id.
                        person.setIcon(user.getUid());
                        person.setName(user.getName());
                        person.setPositionName(user.getPositionName());
                        results.add(person);
                    }
                    adapter.setData(results);
                }, e -> ToastBean.getInstance().showToast(e.getMessage()));
    }
}
