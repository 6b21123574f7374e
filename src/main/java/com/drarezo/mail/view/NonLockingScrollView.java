/*
 * A ScrollView subclass that adds only the inflation constructor and leaves the platform's
 * scrolling unchanged.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 邮件页的滚动容器（正文、附件列表在其中）。
 */
public class NonLockingScrollView extends ScrollView {
    public NonLockingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
