package com.vk.attachpicker.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid; the header items at its top (each a whole row) get none.
 * The first row is moved down by the top offset; with includeEdge the grid's outer edges get a gap
 * too.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    private final int headerCount;
    private final int topOffset;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int spanCount, int headerCount, int topOffset, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.headerCount = headerCount;
        this.topOffset = topOffset;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
        if (position < spanCount) {
            outRect.top += topOffset;
        }
    }
}
