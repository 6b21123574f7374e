/*
 * An EditText that reports taps on its compound drawables. init stores the drawable array once, at
 * construction. On ACTION_UP, onTouchEvent tests the touch point against the strip each drawable
 * occupies inside the padding, in the order left, top, right, bottom. It calls the listener for
 * the first hit only, and rewrites the event to ACTION_CANCEL before the normal EditText handling
 * gets it.
 */
package com.branoro.news.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class DrawableEditText
        extends EditText
{

	/**
	 * These values equal the indices of getCompoundDrawables' array (left, top, right, bottom), so
	 * the loop index can be compared with them directly.
	 */
	public static final int LeftDrawable = 0x000000;
	public static final int TopDrawable = LeftDrawable + 1;
	public static final int RightDrawable = TopDrawable + 1;
	public static final int BottomDrawable = RightDrawable + 1;

	private DrawableClickListener mDrawableClickListener;// 控件DrawableLeft,DrawableRight,DrawableTop,DrawableBottom的附加组件图标点击监听事件

	private Drawable[] mDrawables;// 状态图标
	private Rect rBounds;// 当前图标的区域

	public DrawableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public DrawableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DrawableEditText(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		// The array is captured once here, so hit testing uses the drawables present at
		// construction.
		mDrawables = getCompoundDrawables();
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{

		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		int x, y;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
				if (mDrawables != null)
				{
					x = (int) event.getX();
					y = (int) event.getY();
					int drawableSize = mDrawables.length;
					for (int i = 0; i < drawableSize; i++)
					{
						Drawable currentDrawable = mDrawables[i];
						if (currentDrawable != null)
						{
							// Only the bounds' width and height are used; their position is
							// ignored.
							rBounds = currentDrawable.getBounds();
							if (i == LeftDrawable)
							{
								// Left strip: x runs from paddingLeft to paddingLeft plus the
								// drawable width, over the full padded height. For example,
								// padding 10 and width 40 give x in 10 to 50.
								if (x >= getPaddingLeft() && x <= (rBounds.width() + getPaddingLeft())
										&& y >= getPaddingTop()
										&& y <= getHeight() - getPaddingBottom())
								{

									callDrawableClickListener(i, currentDrawable);
									// Cancelling makes EditText's own handling see an aborted
									// gesture instead of a completed tap, and break leaves the
									// loop so at most one drawable fires.
									event.setAction(MotionEvent.ACTION_CANCEL);
									break;
								}
							} else if (i == TopDrawable)
							{

								if (x >= getPaddingLeft() && x <= (getWidth() - getPaddingRight())
										&& y >= getPaddingTop()
										&& y <= getPaddingTop() + rBounds.height())
								{

									callDrawableClickListener(i, currentDrawable);
									event.setAction(MotionEvent.ACTION_CANCEL);
									break;
								}

							} else if (i == RightDrawable)
							{
								// Right strip: with a width of 300, right padding 10 and a
								// drawable 40 wide, x must be in 250 to 290.
								if (x >= (getWidth() - rBounds.width() - getPaddingRight())
										&& x <= (getWidth() - getPaddingRight())
										&& y >= getPaddingTop()
										&& y <= getHeight() - getPaddingBottom())
								{
									callDrawableClickListener(i, currentDrawable);
									event.setAction(MotionEvent.ACTION_CANCEL);
									break;
								}
							} else if (i == BottomDrawable)
							{
								if (x >= getPaddingLeft()
										&& x <= (getWidth() - getPaddingRight())
										&& y >= (getHeight() - getPaddingBottom() - rBounds.height())
										&& y <= (getHeight() - getPaddingBottom()))
								{
									callDrawableClickListener(i, currentDrawable);
									event.setAction(MotionEvent.ACTION_CANCEL);
									break;
								}
							}
						}
					}
				}
				// Every other action reaches super unchanged.
				break;
		}

		return super.onTouchEvent(event);
	}


	private void callDrawableClickListener(int position, Drawable drawable)
	{
		// Without a listener the tap is ignored, but the event is still cancelled.
		if (mDrawableClickListener != null)
		{
			mDrawableClickListener.onClick(position, drawable);
		}
	}

	/**
	 * 添加附加图标的监听事件
	 *
	 * @param listener
	 */
	public void setOnCompoundDrawableClick(DrawableClickListener listener)
	{
		mDrawableClickListener = listener;
	}

	/**
	 * 附加图标点击回调
	 */
	public interface DrawableClickListener
	{
		void onClick(int position, Drawable drawable);
	}

	@Override
	protected void finalize()
			throws Throwable
	{
		try
		{
			mDrawables = null;
			rBounds = null;

		} catch (Exception e)
		{
			// A failure while clearing the fields is only printed, so super.finalize still runs.
			e.printStackTrace();
		}

		super.finalize();
	}
}
