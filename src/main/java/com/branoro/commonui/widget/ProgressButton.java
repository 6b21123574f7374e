/*
 * Button whose text, enabled state and background color follow an integer state, and which draws a
 * filled bar under its text while downloading. setState, setProgress and setCurrentText each store
 * a value and call refresh. refresh recomputes the text, enabled state and color from the stored
 * fields.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.branoro.connect.R;

/**
 * 带进度的按钮。状态：0 普通，1 下载中（setProgress 即进入，显示进度条与百分比），3 已安装，
 * 4 默认（不可操作）；各状态颜色不同。
 */
public class ProgressButton extends AppCompatButton {
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DEFAULT = 4;

    private final Paint mPaint = new Paint();
    private int mState;
    private float mProgress;
    private CharSequence mText = "";

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.progress_button_progress));
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        refresh();
    }

    public void setProgress(float progress) {
        mState = STATE_DOWNLOADING;
        // Progress is a percentage, expected to be from 0 to 100.
        mProgress = progress;
        refresh();
    }

    public void setCurrentText(@StringRes int resId) {
        mText = getContext().getString(resId);
        refresh();
    }

    private void refresh() {
        // The percentage shows only strictly between 0 and 100. With text "Download", progress
        // 42.7 reads "Download 42%", while 0 or 100 shows just "Download".
        boolean downloading = mState == STATE_DOWNLOADING && mProgress > 0 && mProgress < 100;
        setText(downloading ? mText + " " + (int) mProgress + "%" : mText);
        // Only state 4 disables the button.
        setEnabled(mState != STATE_DEFAULT);
        // State 3 has its own color. State 0 and any other unlisted value use the normal color.
        int color = mState == STATE_DOWNLOADING ? R.color.progress_button_downloading
                : mState == 3 ? R.color.progress_button_installed
                : mState == STATE_DEFAULT ? R.color.progress_button_default : R.color.progress_button_normal;
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == STATE_DOWNLOADING) {
            // Drawn before super so the text stays on top. A 200-pixel-wide button at progress 25
            // fills 50 pixels.
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        }
        super.onDraw(canvas);
    }
}
