/*
 * Lays its children side by side in one row of equal columns. Measuring gives every child the
 * column width exactly and an unbounded height, and gives the row the tallest child's height plus
 * its vertical padding; layout then places each child by its index alone.
 */
package com.renrero.next.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of children in equal columns, each as wide as the row over the number of columns and
 * the row as tall as its tallest child.
 */
public class GridView extends ViewGroup {
    private int columns = 1;

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumns(int columns) {
        this.columns = columns;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 300 with left and right padding of 10 and three columns gives each
        // column (300 - 20) / 3 = 93 pixels, and the one pixel left over stays empty.
        int columnSpec = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(columnSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = columnWidth(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + i * columnWidth;
            child.layout(left, getPaddingTop(), left + columnWidth, getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private int columnWidth(int width) {
        // Math.max keeps a zero or negative column count from dividing by zero, so such a count
        // acts as one column.
        return (width - getPaddingLeft() - getPaddingRight()) / Math.max(columns, 1);
    }
}
