/*
 * A ruler for fine rotation that keeps the angle within plus or minus 45 degrees. Horizontal drags
 * change it by tick spacings (8dp), and each move reports the new angle to the scroll listener.
 * Drawing shifts the ticks by the angle's fractional part, so they slide under a fixed centre
 * mark.
 */
package com.vk.crop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler for the fine rotation of a crop, from -45 to 45 degrees: dragging it scrolls
 * the angle, one tick a degree.
 */
public class AdjusterView extends View {
    /**
     * Degrees either way; setCurrentScroll clamps to this.
     */
    private static final float MAX_ROTATION = 45f;

    public interface OnAdjustListener {
        void scaleTo(float rotation);
    }

    public interface ScrollListener {
        void onScroll(float scroll);
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private float currentRotation;
    private float lastX;
    private boolean touchEnabled = true;
    private ScrollListener scrollListener;
    private OnTouchListener transparentTouchListener;

    public AdjusterView(Context context) {
        this(context, null);
    }

    public AdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(density);
        centerPaint.setColor(Color.rgb(0x52, 0x8b, 0xcc));
        centerPaint.setStrokeWidth(2 * density);
    }

    public final void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Sees every touch before the ruler handles it.
     */
    public final void setTransparentTouchListener(OnTouchListener listener) {
        this.transparentTouchListener = listener;
    }

    public final void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Clamps and then redraws: 50 becomes 45, and -60 becomes -45.
     */
    public final void setCurrentScroll(float rotation) {
        currentRotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
        invalidate();
    }

    public final float getCurrentRotation() {
        return currentRotation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (transparentTouchListener != null) {
            // This runs before the enabled check, so it sees touches even while the ruler ignores
            // them.
            transparentTouchListener.onTouch(this, event);
        }
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right turns the image left, as the ruler moves under the centre mark.
                setCurrentScroll(currentRotation - (event.getX() - lastX) / tickSpacing);
                // The angle is measured per move: with 16px ticks (density 2), a 16px drag to the
                // right lowers it by 1. Distance dragged past a limit is lost, so reversing acts
                // at once.
                lastX = event.getX();
                if (scrollListener != null) {
                    scrollListener.onScroll(currentRotation);
                }
                return true;
            default:
                // Up, cancel and other actions are consumed without changing the angle.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float height = getHeight();
        // The fractional part shifts every tick left: at 2.25 degrees and 16px spacing, the ticks
        // move 4px. For -2.25, floor gives -3, so the shift is 0.75 of a tick.
        float offset = (currentRotation - (float) Math.floor(currentRotation)) * tickSpacing;
        // Enough ticks to reach both edges from the centre, plus one to cover the shift.
        int ticks = (int) (centerX / tickSpacing) + 1;
        for (int i = -ticks; i <= ticks; i++) {
            float x = centerX + i * tickSpacing - offset;
            canvas.drawLine(x, height / 3f, x, height * 2f / 3f, tickPaint);
        }
        // Drawn last and taller than the ticks, so it stays over them.
        canvas.drawLine(centerX, height / 4f, centerX, height * 3f / 4f, centerPaint);
    }
}
