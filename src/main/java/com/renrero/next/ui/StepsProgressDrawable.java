/*
 * Draws the wrapped background over the bounds, then a white strip 3dp high along the bottom edge,
 * from the left edge to a length set by the current step and the step count; both setters redraw.
 */
package com.renrero.next.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import me.brasavel.appkit.c.ViewHelper;

/**
 * A bar's background with a strip along its bottom edge that shows how far a run of steps has come:
 * step 0 of 4 fills a quarter of the width, the last step all of it.
 */
public class StepsProgressDrawable extends Drawable {
    private final Drawable background;
    private final Paint paint = new Paint();
    private int stepCount = 1;
    private int currentStep;

    public StepsProgressDrawable(Drawable background) {
        this.background = background;
        paint.setColor(0xFFFFFFFF);
    }

    public void setStepCount(int stepCount) {
        // The count stays at least 1, so the division in draw never meets a zero.
        this.stepCount = Math.max(1, stepCount);
        invalidateSelf();
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (background != null) {
            background.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (background != null) {
            background.draw(canvas);
        }
        // Multiplying before dividing keeps the integer maths exact: width 400 at step 1 of 4
        // gives 400 * 2 / 4 = 200. The min keeps steps past the last at full width.
        int right = b.left + b.width() * Math.min(currentStep + 1, stepCount) / stepCount;
        canvas.drawRect(b.left, b.bottom - ViewHelper.dp(3f), right, b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the strip; the background is drawn as it is.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return background != null ? background.getOpacity() : PixelFormat.TRANSLUCENT;
    }
}
