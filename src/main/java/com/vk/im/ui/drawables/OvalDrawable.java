/*
 * Fills its bounds with an anti-aliased oval in one color, scaling the color's own alpha by the
 * drawable alpha. The setters only record values and mark the paint stale, and draw rebuilds the
 * paint color lazily on the next pass.
 */
package com.vk.im.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.math.MathKt;

public final class OvalDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean dirty;
    private int color = Color.BLACK;
    private float alpha = 1f;

    public OvalDrawable() {
    }

    // The arguments are not used.
    public OvalDrawable(int value, int flags) {
        this();
    }

    public final void setColor(int color) {
        this.color = color;
        dirty = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (dirty) {
            // Combined alpha example: a color alpha of 200 with setAlpha(128) gives 200 * 0.502 =
            // 100.4, which rounds to 100.
            paint.setColor(Color.argb(MathKt.roundToInt(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color)));
            dirty = false;
        }
        canvas.drawOval(bounds, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Kept as a RectF so draw can pass it straight to drawOval.
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored as a fraction from 0 to 1, so 255 becomes 1.0 and 0 hides the oval.
        this.alpha = alpha / 255f;
        dirty = true;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
