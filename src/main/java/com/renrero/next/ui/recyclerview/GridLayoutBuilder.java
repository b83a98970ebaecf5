package com.renrero.next.ui.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The grid lists' decoration: keeps the list's padding and puts the spacing between items; a
 * full-width list (phones) gets no side spacing.
 */
public class GridLayoutBuilder extends RecyclerView.ItemDecoration {
    private final RecyclerView.Adapter adapter;
    private final boolean fullWidth;
    private final Rect padding = new Rect();
    private final Rect spacing = new Rect();
    private boolean drawEdges = true;

    public GridLayoutBuilder(RecyclerView.Adapter adapter, boolean fullWidth) {
        this.adapter = adapter;
        this.fullWidth = fullWidth;
    }

    public GridLayoutBuilder setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        return this;
    }

    /** The room above the list's first row. */
    public GridLayoutBuilder setTopMargin(int margin) {
        padding.top = margin;
        return this;
    }

    public int getTopPadding() {
        return padding.top;
    }

    public GridLayoutBuilder setSpacing(int spacing) {
        return setSpacing(spacing, spacing, spacing, spacing);
    }

    public GridLayoutBuilder setSpacing(int left, int top, int right, int bottom) {
        spacing.set(left, top, right, bottom);
        return this;
    }

    /** Whether the items at the grid's edges get the spacing on their outer sides too. */
    public GridLayoutBuilder setDrawEdges(boolean drawEdges) {
        this.drawEdges = drawEdges;
        return this;
    }

    /** The same padding on every side of the list. */
    public GridLayoutBuilder setEdgePadding(int padding) {
        return setPadding(padding, padding, padding, padding);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || adapter != null && position >= adapter.getItemCount())
            return;
        int side = fullWidth ? 0 : 1;
        outRect.set(side * spacing.left / 2, spacing.top / 2, side * spacing.right / 2, spacing.bottom / 2);
        if (!drawEdges && parent.getLayoutManager() instanceof GridLayoutManager) {
            // The outer sides of the first and last columns keep no spacing.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int spans = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            if (lp.getSpanIndex() == 0)
                outRect.left = 0;
            if (lp.getSpanIndex() + lp.getSpanSize() >= spans)
                outRect.right = 0;
        }
    }
}
