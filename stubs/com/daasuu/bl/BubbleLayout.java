package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for BubbleLayout (com.daasuu:BubbleLayout, not on Maven Central): a FrameLayout drawn as a
 * rounded bubble with a small arrow at its top-left, its children laid out below the arrow.
 */
public class BubbleLayout extends FrameLayout {
    /**
     * The arrow's size and place and the bubble's colour are fixed here, and the AttributeSet only
     * reaches FrameLayout; the library's BubbleLayout reads its arrow and colour settings from
     * attributes.
     */
    private static final int ARROW = 8;
    private static final int RADIUS = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (ARROW * density), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float arrow = ARROW * density;
        path.reset();
        path.addRoundRect(new RectF(0, arrow, getWidth(), getHeight()), RADIUS * density, RADIUS * density, Path.Direction.CW);
        path.moveTo(arrow * 2, arrow);
        path.lineTo(arrow * 3, 0);
        path.lineTo(arrow * 4, arrow);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
