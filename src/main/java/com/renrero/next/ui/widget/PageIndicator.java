/*
 * Draws a centred row of dots for a pager. The page count sets the wanted size and the selected
 * page sets which dot is drawn strong; both setters redraw, but only the count asks for a new
 * layout, since only the count changes the size.
 */
package com.renrero.next.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a pager, the selected page's dot filled and the others pale.
 */
public class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int count;
    private int selected;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setCountOfPages(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /** Marks the page; the dots change at once, animated or not. */
    public void setSelectedPage(int page, boolean animated) {
        selected = page;
        invalidate();
    }

    /**
     * Each dot takes its diameter, and only the spaces between dots take a gap: three dots of
     * radius 6 with a gap of 16 need 3 * 12 + 2 * 16 = 68 pixels, and no dots need 0.
     */
    private float rowWidth() {
        return count * 2 * radius + Math.max(0, count - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) rowWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // x is the first dot's centre, so the row sits in the middle of whatever width the parent
        // gave the view.
        float x = (getWidth() - rowWidth()) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? 0xff5181b8 : 0x555181b8);
            canvas.drawCircle(x + i * (2 * radius + gap), getHeight() / 2f, radius, paint);
        }
    }
}
