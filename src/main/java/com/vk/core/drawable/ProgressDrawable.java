/*
 * Draws a circular progress ring inside the drawable's bounds. The ring is drawn in the background
 * colour, with an arc in the progress colour over it whose sweep follows the drawable's level. The
 * setters change the shared paint or fields and then invalidate. When animated, draw schedules
 * itself again each frame, so the arc's start keeps rotating.
 */
package com.vk.core.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.graphics.drawable.Drawable;

import com.vk.core.util.Screen;

/**
 * A progress ring: its level (0 to 10000) is the arc drawn in the progress colour over a ring in
 * the background colour. An animated one keeps turning.
 */
public class ProgressDrawable extends Drawable {
    /**
     * A single paint draws both ring and arc; draw sets its colour before each shape, so the
     * colour left after one frame is the progress colour.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every frame instead of allocating a rectangle in draw.
     */
    private final RectF oval = new RectF();
    private boolean animated;
    private int backgroundColor;
    private int progressColor;

    public ProgressDrawable(boolean animated) {
        this.animated = animated;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Screen.dp(2));
    }

    public void setColor(int backgroundColor, int progressColor) {
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        invalidateSelf();
    }

    /** In dp. */
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(Screen.dp(width));
        invalidateSelf();
    }

    public void setRoundedCaps(boolean rounded) {
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidateSelf();
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke straddles its path, so insetting by half the width keeps the whole ring inside
        // the bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getBounds());
        oval.inset(inset, inset);
        // One full turn per second: at 250 ms into the second, start is 250 × 0.36 = 90 degrees.
        float start = animated ? (SystemClock.uptimeMillis() % 1000) * 0.36f : 0;
        // The background ring is drawn first so the progress arc paints over it.
        paint.setColor(backgroundColor);
        canvas.drawOval(oval, paint);
        paint.setColor(progressColor);
        // Subtracting 90 moves angle 0 from three o'clock to twelve o'clock; level 5000 sweeps
        // 5000 × 360 / 10000 = 180 degrees clockwise.
        canvas.drawArc(oval, start - 90, getLevel() * 360f / 10000, false, paint);
        // Invalidating from draw asks for another frame, so an animated ring redraws without end
        // until setAnimated(false).
        if (animated) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
