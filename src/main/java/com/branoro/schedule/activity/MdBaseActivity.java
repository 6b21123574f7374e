package com.branoro.schedule.activity;

import com.branoro.commonui.activity.BaseActivity;

/**
 * 日程模块页面的基类。
 */
public class MdBaseActivity extends BaseActivity {
}
