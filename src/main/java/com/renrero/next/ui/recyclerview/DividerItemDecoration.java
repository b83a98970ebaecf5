package com.renrero.next.ui.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.graphics.Rect;

/**
 * The dividers of a grid list, drawn per block of rows as the adapter tells: a line of the given
 * height and colour above each row inside a block (not above its first row), inset from the
 * sides, and a gap of the given size above each block.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface DividerProvider {
        /** 2 for the first row of a block, 1 for a row inside it, 0 for a row outside any block. */
        int getBlockType(int position);
    }

    private final DividerProvider provider;
    private final int height;
    private final Paint paint = new Paint();
    private final int blockGap;
    private int leftInset;
    private int rightInset;

    public DividerItemDecoration(DividerProvider provider, int height, int color, int blockGap) {
        this.provider = provider;
        this.height = height;
        this.blockGap = blockGap;
        paint.setColor(color);
    }

    public final DividerItemDecoration withInsets(int left, int right) {
        leftInset = left;
        rightInset = right;
        return this;
    }

    public final int getLeftPadding() {
        return leftInset;
    }

    public final int getRightPadding() {
        return rightInset;
    }

    private int blockType(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || provider == null ? 0 : provider.getBlockType(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int type = blockType(parent, view);
        outRect.set(0, type == 2 && parent.getChildAdapterPosition(view) > 0 ? blockGap : type == 1 ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (blockType(parent, child) == 1)
                canvas.drawRect(child.getLeft() + leftInset, child.getTop() - height, child.getRight() - rightInset, child.getTop(), paint);
        }
    }
}
