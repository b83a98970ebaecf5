/*
 * Lays children out in rows, left to right: onMeasure and onLayout walk the children in the same
 * order, skip GONE ones and start a new row where a child would pass the width left inside the
 * padding. Each row is as tall as its tallest child; the layout asks for its widest row and the
 * sum of its row heights, plus padding. A child's FlowLayout.LayoutParams may set a fixed item
 * size, used in place of its width or height, and a largest size that caps it.
 */
package com.renrero.next.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row where the next child does not
 * fit. A child may ask for a fixed item size and a largest size through its LayoutParams.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit (UNSPECIFIED) the row is never full, so every child lands on one
        // row.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Widths are capped by the room inside the padding; heights only by maxHeight, as rows
            // may grow downward without end.
            child.measure(specOf(lp.itemWidth > 0 ? lp.itemWidth : lp.width, lp.maxWidth, inner),
                    specOf(lp.itemHeight > 0 ? lp.itemHeight : lp.height, lp.maxHeight, Integer.MAX_VALUE));
            // The x > 0 test lets a child wider than the row sit alone on its own row rather than
            // leave an empty row before it. With an inner width of 100 and children 60 and 50
            // wide, 60 + 50 = 110 > 100, so the second child starts the next row.
            if (x > 0 && x + child.getMeasuredWidth() > inner) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * A size of 0 or more is exact, cut down to the limit; a negative size (MATCH_PARENT or
     * WRAP_CONTENT) may grow up to the limit, or without bound when neither max nor available
     * gives one. Size 400 with max 250 gives EXACTLY 250; WRAP_CONTENT with available 300 gives
     * AT_MOST 300.
     */
    private static int specOf(int size, int max, int available) {
        int limit = Math.min(max > 0 ? max : Integer.MAX_VALUE, available);
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(Math.min(size, limit), MeasureSpec.EXACTLY);
        }
        return limit == Integer.MAX_VALUE ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inner edge is in the layout's own coordinates, since x starts at the left padding
        // here, where onMeasure's x starts at 0.
        int inner = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > inner) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over, so the item and max sizes start at 0, which leaves
        // them off.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** A fixed size for the item, where above 0. */
        public int itemWidth;
        public int itemHeight;
        /** The largest the item may be, where above 0. */
        public int maxWidth;
        public int maxHeight;

        public LayoutParams() {
            this(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
