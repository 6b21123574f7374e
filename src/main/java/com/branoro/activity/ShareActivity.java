package com.branoro.activity;

/**
 * 分享：标题、内容、图片、链接与 widgetId/widgetExtra（可据此重新打开被分享的页面）。
 */
public class ShareActivity extends HostScreenActivity {
}
