/*
 * Base for drawing actions: it stores start and end points, colour and size, and subclasses draw
 * and track moves.
 */
package com.branoro.avchat.rts.multi.doodle.action;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Action {
    protected float startX, startY, stopX, stopY;
    protected int color = Color.BLACK;
    protected int size;

    Action(float startX, float startY, int color, int size) {
        this.startX = startX;
        this.startY = startY;
        // The end point begins equal to the start, so an action drawn before any move covers a
        // single point.
        stopX = startX;
        stopY = startY;
        this.color = color;
        this.size = size;
    }

    public boolean isSequentialAction() {
        return false;
    }

    public void onStart(Canvas canvas) {

    }

    public abstract void onDraw(Canvas canvas);

    // 触点移动到新位置 (x, y) 时调用
    public abstract void onMove(float x, float y);
}
