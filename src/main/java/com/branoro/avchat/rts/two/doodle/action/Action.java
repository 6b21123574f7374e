/*
 * Base for a stroke drawn on a Canvas, holding a start point, a moving end point, a color and a
 * size; subclasses render it in onDraw and extend it through onMove.
 */
package com.branoro.avchat.rts.two.doodle.action;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Action {
    public boolean isSequentialAction(){return false;}
    protected int color = Color.BLACK;
    protected float startX;
    protected float startY;
    protected float stopX;
    protected float stopY;
    protected int size;

    /**
     * The end point begins equal to the start point, so a new action has zero extent until moved.
     */
    Action(float startX,float startY,int color,int size){
        this.startX = startX;
        this.startY = startY;
        this.stopX = startX;
        this.stopY = startY;
        this.color = color;
        this.size = size;
    }

    public void onStart(Canvas canvas){

    }

    public abstract void onDraw(Canvas canvas);


    public abstract void onMove(float x,float y);


}
