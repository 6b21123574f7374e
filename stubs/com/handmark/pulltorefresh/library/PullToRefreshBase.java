package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (the library is not served): a vertical
 * layout holding a header hint, the refreshable view and a footer hint. Pulling down while the
 * view is at its top (or, in Mode.BOTH, pulling up while it is at its end) past a threshold and
 * letting go starts a refresh and calls the OnRefreshListener2; onRefreshComplete() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The library's Mode also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY; only these
         * two exist here.
         */
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPull;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = hint(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = hint(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Hints are plain TextViews with fixed text, unlike the library's loading layouts with an
     * arrow, a spinner and labels from its resources.
     */
    private static TextView hint(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Nothing to switch: here only a pull gesture refreshes, never an over-scroll of the list. */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * This ends a refresh by hiding the hints at once; the library animates the header or footer
     * back out of view.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detectPull(ev);
    }

    /** Follows a gesture until it turns into a pull at the top (or end); true once it has. */
    private boolean detectPull(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
                mPull = 1;
            } else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
                mPull = -1;
            }
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!detectPull(ev)) {
            // Keeps the gesture when no child took it (an empty list), so it can still become a pull.
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        boolean far = (ev.getY() - mDownY) * mPull >= mThreshold;
        TextView hint = mPull > 0 ? mHeader : mFooter;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                hint.setVisibility(VISIBLE);
                hint.setText(far ? "松开刷新" : mPull > 0 ? "下拉刷新" : "上拉加载更多");
                break;
            case MotionEvent.ACTION_UP:
                if (far && mListener != null) {
                    mRefreshing = true;
                    hint.setText("正在加载…");
                    if (mPull > 0) {
                        mListener.onPullDownToRefresh(this);
                    } else {
                        mListener.onPullUpToRefresh(this);
                    }
                } else {
                    hint.setVisibility(GONE);
                }
                mPull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                hint.setVisibility(GONE);
                mPull = 0;
                break;
        }
        return true;
    }
}
