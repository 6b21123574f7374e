package com.branoro.activity;

import com.branoro.commonui.activity.BaseActivity;

/**
 * 主程序页面的基类。
 */
public class McBaseActivity extends BaseActivity {
}
