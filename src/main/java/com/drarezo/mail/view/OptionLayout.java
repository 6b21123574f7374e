/*
 * A FrameLayout subclass with only the inflation constructor; it adds no behaviour of its own.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 底部操作栏的一项（其中的按钮响应点击）。
 */
public class OptionLayout extends FrameLayout {
    public OptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
