/*
 * Reserves a gap after each child in getItemOffsets and paints it in the given color in onDraw.
 */
package com.branoro.avchat.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的分隔线：orientation 0 为横线（竖直列表），其余为竖线；size 为线宽（px）。
 */
public class ManageItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public ManageItemDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Orientation 0 reserves size pixels under each item; any other value reserves them to its
        // right. With size 2, the bottom offset is 2.
        outRect.set(0, 0, orientation == 0 ? 0 : size, orientation == 0 ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the currently attached children get a line.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Fills exactly the strip reserved above, spanning the child's width (or its
                // height in the other branch).
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
