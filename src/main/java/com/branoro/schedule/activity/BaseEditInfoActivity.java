/*
 * Base class for schedule unit detail screens. It keeps the Application cast to CommonApplication
 * and, when a subclass calls getExtras, reads the unit passed under the "fdid" extra into item.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.rest.result.CalendarInfoResult;

/**
 * 日程单元详情页的基类：单元由 "fdid" 传入。
 */
public class BaseEditInfoActivity extends MdBaseActivity {
    protected CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    protected CommonApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the app's Application is not a CommonApplication.
        application = (CommonApplication) getApplication();
    }

    /**
     * item stays null until a subclass calls this method. The extra must hold a serialized
     * UnitsBean or the cast fails, and a missing extra leaves item null.
     */
    protected void getExtras() {
        item = (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) getIntent().getSerializableExtra("fdid");
    }
}
