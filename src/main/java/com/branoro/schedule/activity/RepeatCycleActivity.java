/*
 * Offers repeat-cycle choices and returns the chosen one as the int extra repeat with RESULT_OK,
 * finishing immediately. tv_time, tv_day, tv_week and tv_month each get a click listener that
 * calls their own method. Those methods send the codes 0, 1, 2 and 3 respectively.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;

public class RepeatCycleActivity extends MdBaseActivity {
    @BindView(R.id.tv_week)
    TextView tv_week;
    @BindView(R.id.tv_month)
    TextView tv_month;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_custom)
    TextView tv_custom;
    @BindView(R.id.tv_day)
    TextView tv_day;


    CommonApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_repeat_cycle);
        ButterKnife.bind(this);

        if (null != tv_time) {
            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTime();
                }
            });
        }
        if (null != tv_day) {
            tv_day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickDay();
                }
            });
        }
        if (null != tv_week) {
            tv_week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickWeek();
                }
            });
        }
        if (null != tv_month) {
            tv_month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMonth();
                }
            });
        }
        afterViews();
    }

    void afterViews() {
        application = (CommonApplication) getApplication();
        getCustomActionBar().setTitle("重复周期");
    }

    /**
     * Sends code 0; clickDay, clickWeek and clickMonth follow the same steps with 1, 2 and 3. The
     * code is the only thing returned, so the caller must map it back to a cycle.
     */
    void clickTime() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 0);
        // Setting RESULT_OK before finish delivers the code as soon as the tap happens; leaving
        // with back sets no result, so no repeat extra arrives.
        setResult(RESULT_OK, intent);
        finish();
    }

    void clickDay() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    void clickWeek() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    void clickMonth() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 3);
        setResult(RESULT_OK, intent);
        finish();
    }
}
