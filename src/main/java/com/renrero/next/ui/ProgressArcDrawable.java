/*
 * Draws a round-capped arc for a progress value from 0 to 1 and animates it. While unfinished, the
 * arc spins, and increases in progress ease in over 300 ms. Each `draw` calls `invalidateSelf`, so
 * the drawable keeps redrawing while it is shown, advancing rotation and easing by the real time
 * between frames. The interpolator and paint are static and shared by every instance. They are
 * created by the first constructor, and each draw sets the paint's color and stroke width again.
 */
package com.renrero.next.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import me.brasavel.appkit.c.ViewHelper;

/**
 * Drawable that draws a circular progress arc.
 */
public final class ProgressArcDrawable extends Drawable {
    static DecelerateInterpolator interpolator;
    static Paint paint;
    long lastFrameTime = 0;
    float rotation = 0;
    float targetProgress = 0f;
    float displayedProgress = 0f;
    long animTime = 0;
    float progress = 0;
    RectF arcRect = new RectF();
    int color = 0xFFFFFFFF;
    int strokeWidth = ViewHelper.dp(2f);

    public ProgressArcDrawable() {
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public void setStrokeWidth(float width) {
        strokeWidth = ViewHelper.dp(width);
        invalidateSelf();
    }

    /**
     * Without animation the value applies at once. With animation, a drop still applies at once,
     * while a rise eases from the current value toward `prg`, restarting the 300 ms timer.
     */
    public void setProgress(float prg, boolean animate) {
        if (!animate) {
            progress = prg;
            displayedProgress = prg;
        } else {
            if (progress > prg)
                progress = prg;

            displayedProgress = progress;
        }

        targetProgress = prg;
        animTime = 0;
        invalidateSelf();
    }

    public void reset(int color) {
        this.color = color;
        invalidateSelf();
    }

    /**
     * The bounds are inset by half the stroke width so the stroke stays inside them. The arc
     * starts at the top (−90°), and `rotation` counts full turns. The sweep is at least 4°, so
     * zero progress still shows a dot.
     */
    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha(255);
        paint.setStrokeWidth(strokeWidth);
        arcRect.set(getBounds());
        arcRect.inset(strokeWidth >> 1, strokeWidth >> 1);
        canvas.drawArc(arcRect, -90f + rotation * 360f, Math.max(4f, progress * 360f), false, paint);

        long time = System.currentTimeMillis();
        long diff = time - lastFrameTime;

        // Spinning and easing stop once progress reaches exactly 1. They also skip the first
        // frame, when there is no previous time to measure from. `rotation` grows by 1 per 3000
        // ms, which is one full turn every 3 seconds.
        if (progress != 1f && lastFrameTime != 0) {
            rotation += diff / 3000f;
            float d = targetProgress - displayedProgress;

            if (d > 0) {
                animTime += diff;

                if (animTime >= 300) {
                    progress = targetProgress;
                    displayedProgress = targetProgress;
                    animTime = 0;
                } else {
                    // For example, displayed 0.2, target 0.6 and animTime 150 give an
                    // interpolation of 1 − 0.5² = 0.75, so progress = 0.2 + 0.4 × 0.75 = 0.5.
                    progress = displayedProgress + d * interpolator.getInterpolation(animTime / 300f);
                }
            }
        }

        lastFrameTime = time;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Levels 0 to 10000 map to progress 0 to 1, with animation.
     */
    @Override
    protected boolean onLevelChange(int level) {
        setProgress(level / 10000f, true);
        return true;
    }

    @Override
    public int getAlpha() {
        return 0xff;
    }
}
