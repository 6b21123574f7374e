/*
 * Hosts the calendar screen for the signed-in user or, when a uid extra is given, for another
 * user, placing a NewCalendarFragment for that uid. The action bar title follows EventBus date
 * events. A DateEvent is reformatted to a year-and-month title, prefixed with userName when
 * present, while a DateEvent2 string is shown as is. The options menu inflates an add bubble for a
 * new schedule item or meeting only when no uid was passed. An action_list item opens a bubble
 * leading to ShareUserListActivity or ScheduleListActivity.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.connect.R;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.schedule.fragment.NewCalendarFragment;
import com.branoro.schedule.util.FragmentUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleActivity extends BaseActivity {

    @BindView(R.id.container_calendar)
    View container_calendar;
    @BindView(R.id.container_list)
    View container_list;
    /**
     * Empty or null means the user's own schedule; uid decides whether the add menu is inflated
     * and is handed to NewCalendarFragment.
     */
    String uid;
    /**
     * Optional display name, used only to prefix the title.
     */
    String userName;
    @BindView(R.id.checkBox)
    CheckBox checkBox;
    @BindView(R.id.item_title)
    TextView item_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_schedule);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {
        uid = getIntent().getStringExtra("uid");
        userName=getIntent().getStringExtra("userName");
        // The extras are read here, called from onCreate, so uid is set before onCreateOptionsMenu
        // checks it.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), NewCalendarFragment.newInstance(uid), com.branoro.schedule.R.id.container_calender);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.DateEvent dateEvent) {
        try {
            String date = dateEvent.getDate();
            // Parsing with yyyy-MM-dd and formatting with yyyy年M月 drops the day and the month's
            // zero padding, so month 05 shows as 5.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年M月");
            Date day = sdf.parse(date);
            String title = titleFormat.format(day);
            // when viewing another user's schedule, prefix the title with their name
            if (!TextUtils.isEmpty(userName)) {
                title= TextUtils.concat(userName, " ", title).toString();
            }
            getCustomActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Unlike DateEvent, this string becomes the title unchanged and without the userName prefix.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.DateEvent2 dateEvent) {
        getCustomActionBar().setTitle(dateEvent.getDate());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add menu appears only on the user's own schedule, so nothing can be added from here
        // while viewing another user's calendar.
        if (TextUtils.isEmpty(uid)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(com.branoro.schedule.R.menu.add, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.branoro.schedule.R.id.action_add) {
            LayoutInflater inflater = LayoutInflater.from(this);

            final BubbleLayout bubbleLayout =
                    (BubbleLayout) inflater.inflate(com.branoro.schedule.R.layout.view_add_menu, null);
            // The popup is created before the listeners so each click can dismiss it before
            // starting the next screen.
            PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            bubbleLayout.findViewById(com.branoro.schedule.R.id.add_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    startActivity(new Intent(context, ScheduleAddActivity.class));
                }
            });
            bubbleLayout.findViewById(com.branoro.schedule.R.id.add_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    startActivity(new Intent(context, MeetingAddActivity.class));

                }
            });

            popupWindow.showAsDropDown(getWindow().getDecorView().findViewById(com.branoro.schedule.R.id.action_add));
            return true;
        } else if (id == com.branoro.schedule.R.id.action_list) {
            LayoutInflater inflater = LayoutInflater.from(this);

            final BubbleLayout bubbleLayout =
                    (BubbleLayout) inflater.inflate(com.branoro.schedule.R.layout.view_list_menu, null);
            PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            bubbleLayout.findViewById(com.branoro.schedule.R.id.look_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ShareUserListActivity.class);
                    // ShareUserListActivity is reused for both entries; only the type extra, 1
                    // here and 0 for share_me, tells them apart.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
            bubbleLayout.findViewById(com.branoro.schedule.R.id.share_me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ShareUserListActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);

                }
            });
            bubbleLayout.findViewById(com.branoro.schedule.R.id.create_me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleListActivity.class);
                    startActivity(intent);

                }
            });

            // show the popup just below the menu item, offset from the screen's horizontal center
            int[] location = new int[2];
            View view = getWindow().getDecorView().findViewById(com.branoro.schedule.R.id.action_list);
            view.getLocationInWindow(location);
            // x is half the display width plus 30 px, so a 1080 px wide display gives 570. y is
            // the item's top in the window plus its height, so a top of 63 and a height of 147
            // give 210.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    getWindowManager().getDefaultDisplay().getWidth() / 2 + 30,
                    view.getHeight() + location[1]);

            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
