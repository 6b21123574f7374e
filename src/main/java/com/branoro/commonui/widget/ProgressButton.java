package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带进度的按钮：状态 0 未开始、1 进行中（显示进度）、3 已完成。进行中时按进度填充背景并在文字后显示百分比。
 */
public class ProgressButton extends TextView {
    private final Paint mPaint = new Paint();
    private int mState;
    private int mProgress;
    private CharSequence mCurrentText = "";

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x551E5BA8);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        if (state != 1) {
            mProgress = 0;
        }
        refresh();
    }

    public void setCurrentText(@StringRes int resId) {
        mCurrentText = getContext().getString(resId);
        refresh();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        refresh();
    }

    private void refresh() {
        setText(mState == 1 ? mCurrentText + " " + mProgress + "%" : mCurrentText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == 1) {
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        }
        super.onDraw(canvas);
    }
}
