/*
 * Stand-in for the colour-picker library (not served by the registry): its picker view. It draws its renderer's
 * wheel; a touch picks the colour under the finger and tells the listener.
 */
package com.c.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.c.a.b.d;

public class b_2 extends View {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private d renderer = new d();
    private c listener;
    private int color;

    public b_2(Context context) {
        super(context);
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void setRenderer(d renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setInitialColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        renderer.draw(canvas, getWidth() / 2f, getHeight() / 2f, radius);
        selectedPaint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius / 6f, selectedPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        color = renderer.colorAt(event.getX(), event.getY(), getWidth() / 2f, getHeight() / 2f, radius());
        if (listener != null) listener.a(color);
        invalidate();
        return true;
    }
}
