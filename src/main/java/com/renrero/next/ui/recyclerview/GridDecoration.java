package com.renrero.next.ui.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spreads a grid's columns: the given space between neighbouring columns (none at the edges),
 * and the same space between rows.
 */
public class GridDecoration extends RecyclerView.ItemDecoration {
    private int columns = 1;
    private int spacing;

    public final void setGrid(int columns, int spacing) {
        this.columns = Math.max(1, columns);
        this.spacing = spacing;
    }

    /** The same, for a decoration made and added in one line. */
    public final GridDecoration setColumnSpacing(int columns, int spacing) {
        setGrid(columns, spacing);
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION)
            return;
        int column = position % columns;
        // Each column gives up an equal share, so the columns keep one width.
        outRect.set(column * spacing / columns, position < columns ? 0 : spacing, spacing - (column + 1) * spacing / columns, 0);
    }
}
