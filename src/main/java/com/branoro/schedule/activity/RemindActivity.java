/*
 * Lets the user pick a reminder lead time from ten fixed options and returns it as the int extra
 * remind with RESULT_OK. The incoming value, read from the int extra fdid, only decides which
 * CheckBox starts checked. Each tap on one of the ten tv_ rows is mapped to minutes in onClick,
 * and the activity finishes at once.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;

public class RemindActivity extends MdBaseActivity implements View.OnClickListener {
    @BindView(R.id.checkBox)
    CheckBox checkBox;
    @BindView(R.id.checkBox_0)
    CheckBox checkBox0;
    @BindView(R.id.checkBox_5)
    CheckBox checkBox5;
    @BindView(R.id.checkBox_15)
    CheckBox checkBox15;
    @BindView(R.id.checkBox_30)
    CheckBox checkBox30;
    @BindView(R.id.checkBox_1h)
    CheckBox checkBox1h;
    @BindView(R.id.checkBox_2h)
    CheckBox checkBox2h;
    @BindView(R.id.checkBox_12h)
    CheckBox checkBox12h;
    @BindView(R.id.checkBox_1d)
    CheckBox checkBox1d;
    @BindView(R.id.checkBox_2d)
    CheckBox checkBox2d;
    /**
     * Current reminder in minutes as passed in; it defaults to 0 when the fdid extra is missing.
     */
    int remind;
    CommonApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_remind);
        ButterKnife.bind(this);
        // Read from the extra named fdid; a caller that omits it gets 0, which checks checkBox0.
        remind = getIntent().getIntExtra("fdid", 0);
        // Clicks are taken on the ten tv_ rows; the CheckBoxes only show the starting choice.
        findViewById(com.branoro.schedule.R.id.tv_no).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_0).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_5).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_15).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_30).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_1h).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_2h).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_12h).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_1d).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_2d).setOnClickListener(this);
        afterViews();
    }

    void afterViews() {
        application = (CommonApplication) getApplication();
        getCustomActionBar().setTitle("添加提醒");
        // remind is in minutes, -1 means no reminder
        switch (remind) {
            case -1:
                checkBox.setChecked(true);
                break;
            case 0:
                checkBox0.setChecked(true);
                break;
            case 5:
                checkBox5.setChecked(true);
                break;
            case 15:
                checkBox15.setChecked(true);
                break;
            case 30:
                checkBox30.setChecked(true);
                break;
            case 60:
                checkBox1h.setChecked(true);
                break;
            case 120:
                checkBox2h.setChecked(true);
                break;
            case 720:
                checkBox12h.setChecked(true);
                break;
            case 1440:
                checkBox1d.setChecked(true);
                break;
            case 2880:
                checkBox2d.setChecked(true);
                break;
        }

    }


    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        // Maps the tapped row to minutes; for example, tv_12h gives 720 and tv_2d gives 2880. The
        // trailing 0 would apply only to a view id other than these ten, and only these ten rows
        // are registered with this listener.
        intent.putExtra("remind", v.getId() == com.branoro.schedule.R.id.tv_no ? -1 :
                v.getId() == com.branoro.schedule.R.id.tv_0 ? 0 :
                        v.getId() == com.branoro.schedule.R.id.tv_5 ? 5 :
                                v.getId() == com.branoro.schedule.R.id.tv_15 ? 15 :
                                        v.getId() == com.branoro.schedule.R.id.tv_30 ? 30 :
                                                v.getId() == com.branoro.schedule.R.id.tv_1h ? 60 :
                                                        v.getId() == com.branoro.schedule.R.id.tv_2h ? 120 :
                                                                v.getId() == com.branoro.schedule.R.id.tv_12h ? 720 :
                                                                        v.getId() == com.branoro.schedule.R.id.tv_1d ? 1440 :
                                                                                v.getId() == com.branoro.schedule.R.id.tv_2d ? 2880 : 0

        );
        setResult(RESULT_OK, intent);
        // Finishing right after setResult returns the choice with one tap, with no confirm step.
        finish();
    }
}
