/*
 * Shows a meeting's subject, time range, place and participant count. It first uses the unit the
 * host activity supplies, then shows it again whenever getData fetches a fresh copy by id. Every
 * display goes through show, which also stores the unit used by the participants click handler and
 * by clickDelete. clickDelete cancels the meeting on the server by its ucalendarid and closes the
 * host once that succeeds.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.PersonListActivity;
import com.branoro.schedule.rest.ScheduleRest;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * 会议信息：主题、时间、地点与参与人；点参与人看参与人列表。
 */
public class MeetingInfoFragment extends RxFragment {
    private UnitsBean unit;
    private TextView tvSubject;
    private TextView tvTime;
    private TextView tvPlace;
    private TextView tvParticipants;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MeetingEditInfoActivity whose getFdID returns the unit, or the cast
        // below throws. show runs before the view is returned, so the text fields must be found
        // first.
        View view = inflater.inflate(R.layout.fragment_meeting_info, container, false);
        tvSubject = view.findViewById(R.id.tv_subject);
        tvTime = view.findViewById(R.id.tv_meeting_time);
        tvPlace = view.findViewById(R.id.tv_place);
        tvParticipants = view.findViewById(R.id.tv_participants);
        // Reads unit when clicked, so it uses whatever show stored last.
        tvParticipants.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), PersonListActivity.class);
            // 没有参与人时不传，参与人页显示空视图
            if (!unit.getParticipants().isEmpty()) {
                intent.putStringArrayListExtra("jids", unit.getParticipants());
            }
            startActivity(intent);
        });
        // 先显示传入的单元，取到最新数据后再刷新
        show(((MeetingEditInfoActivity) getActivity()).getFdID());
        return view;
    }

    /**
     * bindToLifecycle disposes the request together with the fragment. An error only shows a toast
     * and leaves the previous display in place.
     */
    public void getData(String ucalendarid) {
        ScheduleRest.get(getContext()).getUnit(ucalendarid)
                .compose(ScheduleRest.io())
                .compose(bindToLifecycle())
                .subscribe(this::show, e -> ToastBean.getInstance().showToast(e.getMessage()));
    }

    private void show(UnitsBean unit) {
        // Storing the unit here keeps the click handler and clickDelete working on the latest data
        // shown.
        this.unit = unit;
        tvSubject.setText(unit.getSubject());
        tvTime.setText(getString(R.string.schedule_time_range, unit.getStarttime(), unit.getEndtime()));
        tvPlace.setText(unit.getPlace());
        // Only the number of participants is shown here; their names are on PersonListActivity.
        tvParticipants.setText(getString(R.string.schedule_participants_count, unit.getParticipants().size()));
    }

    /**
     * 取消会议，成功后关闭详情页。
     */
    public void clickDelete() {
        // The id comes from the last unit shown. The host activity finishes only after the server
        // confirms, and after an error the screen stays open with a toast.
        ScheduleRest.get(getContext()).cancel(unit.getUcalendarid())
                .compose(ScheduleRest.io())
                .compose(bindToLifecycle())
                .subscribe(id -> {
                    ToastBean.getInstance().showToast(R.string.schedule_meeting_cancelled);
                    getActivity().finish();
                }, e -> ToastBean.getInstance().showToast(e.getMessage()));
    }
}
