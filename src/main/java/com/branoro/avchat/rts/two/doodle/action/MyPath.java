/*
 * Draws one freehand stroke as a Path: it starts at the constructor's point and adds a straight
 * segment for each onMove. Its paint is fixed at creation, so each stroke keeps its own color and
 * width.
 */
package com.branoro.avchat.rts.two.doodle.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 自由画线：起点之后经过的每一点连成一条线。
 */
public class MyPath extends Action {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyPath(float x, float y, int color, int size) {
        super(x, y, color, size);
        path.moveTo(x, y);
        // STROKE style draws the path as an outline; the default fill style would fill the shape
        // it encloses.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(size);
    }

    @Override
    public boolean isSequentialAction() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onMove(float x, float y) {
        path.lineTo(x, y);
        // Keeps the stroke's latest point in the stopX and stopY fields inherited from Action.
        stopX = x;
        stopY = y;
    }
}
