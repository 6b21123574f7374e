package com.branoro.activity;

/**
 * 个人名片：uid。
 */
public class VCardActivity extends HostScreenActivity {
}
