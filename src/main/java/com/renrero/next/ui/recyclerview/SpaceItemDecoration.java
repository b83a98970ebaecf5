/*
 * Gives every item the same fixed offsets on its four sides, set once in the constructor.
 */
package com.renrero.next.ui.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space around every item: left, top, right and bottom.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets add up between neighbours: a bottom of 8 over a top of 8 leaves 16 between rows.
        outRect.set(left, top, right, bottom);
    }
}
