package com.branoro.activity;

/**
 * 文本附件：txt_title、txt_url、txt_identifier。
 */
public class TxtDisplayActivity extends HostScreenActivity {
}
