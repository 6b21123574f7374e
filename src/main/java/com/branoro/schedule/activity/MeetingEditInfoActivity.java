/*
 * Shows one meeting's details in a MeetingInfoFragment and offers an overflow bubble menu to edit
 * or cancel that meeting. onCreate binds the views, calls getExtras and then afterViews, which
 * installs the fragment. onResume then asks that fragment to load data for item's calendar id, so
 * the fragment must exist before the first resume. Both edit and cancel require the signed-in
 * user's uid to equal the meeting's userid.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.branoro.schedule.fragment.MeetingInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.FragmentUtil;
import com.branoro.wrap.R;

public class MeetingEditInfoActivity extends BaseEditInfoActivity {
    @BindView(R.id.container_meeting_info)
    View container_meeting_info;
    @BindView(R.id.container_meeting_edit)
    View container_meeting_edit;

    /**
     * Created once in afterViews and reused by onResume and the cancel action; loading and
     * deletion of the meeting go through this fragment.
     */
    private MeetingInfoFragment meetingInfoFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_meeting_edit_info);
        ButterKnife.bind(this);
        // Runs before afterViews so any extras are read before the fragment is installed and
        // before onResume uses item.
        getExtras();
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.branoro.schedule.R.menu.more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    void afterViews() {
        getCustomActionBar().setTitle(getString(com.branoro.schedule.R.string.meeting_info));
        meetingInfoFragment = new MeetingInfoFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), meetingInfoFragment, com.branoro.schedule.R.id.container_meeting_info);

    }

    /**
     * Returns the current item, or null when it is unset; both branches yield the field's own
     * value.
     */
    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID() {
        if (null != item) {
            return item;
        } else {
            return null;
        }
    }


    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so coming back from MeetingEditActivity
        // reloads the meeting by its ucalendarid.
        meetingInfoFragment.getData(item.getUcalendarid());
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.branoro.schedule.R.id.action_more) {
            LayoutInflater inflater = LayoutInflater.from(this);

            // A fresh bubble is inflated on each tap of action_more, and the listeners below are
            // attached to it anew each time.
            final BubbleLayout bubbleLayout =
                    (BubbleLayout) inflater.inflate(com.branoro.schedule.R.layout.view_more_menu, null);
            bubbleLayout.findViewById(com.branoro.schedule.R.id.edit_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // only the creator may edit
                    if (application.getMcUser().getUid().equals(MeetingEditInfoActivity.this.item.getUserid())) {
                        Intent intent = new Intent(context, MeetingEditActivity.class);
                        // The whole item is passed under the extra key fdid for
                        // MeetingEditActivity.
                        intent.putExtra("fdid", MeetingEditInfoActivity.this.item);
                        startActivity(intent);
                        // Only the bubble's content is hidden; the PopupWindow itself is not
                        // dismissed here.
                        bubbleLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, "您不是该日程的创建者,无法修改!", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            bubbleLayout.findViewById(com.branoro.schedule.R.id.cancle_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same creator check as edit: the signed-in user's uid must equal the
                    // meeting's userid, otherwise the same toast is shown.
                    if (application.getMcUser().getUid().equals(MeetingEditInfoActivity.this.item.getUserid())) {
                        // Deletion is left to the fragment, which holds the loaded meeting.
                        meetingInfoFragment.clickDelete();
                    } else {
                        Toast.makeText(context, "您不是该日程的创建者,无法修改!", Toast.LENGTH_SHORT).show();
                    }


                }
            });


            PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            // Anchored to the action_more view found through the decor view, so the bubble drops
            // below the menu button.
            popupWindow.showAsDropDown(getWindow().getDecorView().findViewById(com.branoro.schedule.R.id.action_more));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
