/*
 * Draws a row of dots, three by default, that pulse in size and opacity on a sine wave while the
 * drawable is visible. onBoundsChange splits the bounds into equal dot cells and derives the
 * radius range, and draw then places one circle per cell using the shared phase. start schedules a
 * FrameTicker that advances phase and reschedules itself about every 16 ms until stop clears
 * running. setVisible drives start and stop.
 */
package com.vk.im.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class LoadingDotsDrawable extends Drawable implements Animatable {

    @Deprecated
    public static final Companion companion = new Companion((byte) 0);

    /**
     * The given color's alpha channel becomes the drawable's base opacity, which draw later
     * multiplies into each dot's own alpha.
     */
    public LoadingDotsDrawable(int color) {
        // Color
        paint.setColor(color | 0);
        // Alpha = source color channel
        setAlpha(Color.alpha(color));
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (visible) {
            start();
        } else {
            stop();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        // The running guard keeps a second start from queuing another ticker, which would advance
        // phase twice per frame.
        if (!running) {
            running = true;
            scheduleFrame();
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            // Removing the queued ticker ends the loop, and run also returns early whenever
            // running is false.
            unscheduleSelf(ticker);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Outer dimensions equal drawable bounds
        final Rect outer = getBounds();
        // Width of a single dot: bounds width without the spaces
        // between dots, divided by dot count
        dotWidth = (outer.width() - spacing * (dotCount - 1)) / dotCount;
        // Height of a single dot equals drawable height
        dotHeight = outer.height();
        // Integer division truncates the dot width, so bounds of 60x30 with spacing 0 give 20x30
        // cells. The radius range of 0.44 to 0.66 of the smaller side, 8.8 to 13.2 here, is halved
        // when drawn, so the circles span 4.4 to 6.6 px.
        final float minDim = Math.min(dotWidth, dotHeight);
        minRadius = 0.44F * minDim;
        maxRadius = minDim * 0.66F;
        // Set min and max alpha
        minAlpha = 0.4F;
        maxAlpha = 1.0F;
        // Done
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();   // Drawable bounds
        for (int i = 0; i < dotCount; i++) { // Draw dot one by one
            // Get dot bounds
            dotBounds.left = bounds.left + (dotWidth + spacing) * i;
            dotBounds.top = bounds.top;
            dotBounds.right = dotBounds.left + dotWidth;
            dotBounds.bottom = dotBounds.top + dotHeight;
            // Calculate amplitude level [0; 1]
            final float dotPhaseOffset = (dotCount - i + 1);
            // Offsets are dotCount - i + 1, so with three dots they are 4, 3 and 2 radians, and
            // each dot trails the one on its left by one radian. amplitude maps sin from -1..1 to
            // 0..1.
            final float amplitude = (1 + (float) Math.sin(phase + dotPhaseOffset)) / 2;
            // Get opacity
            final float opacity = getAlpha() / 255F;
            // Calculate radius and center
            float centerX = dotBounds.exactCenterX();
            float centerY = dotBounds.exactCenterY();
            float radius = minRadius + ((maxRadius - minRadius) * amplitude);
            float alpha = minAlpha + ((maxAlpha - minAlpha) * amplitude);
            // At base alpha 255 and amplitude 0 the paint alpha is 0.4 * 1 * 255 = 102; at
            // amplitude 1 it is 255.
            paint.setAlpha((int) (alpha * opacity * 255F));
            canvas.drawCircle(centerX, centerY, radius / 2, paint);
        }
    }

    private int dotCount = 3;
    private float phase;
    private float minRadius;
    private float maxRadius;
    private float minAlpha;
    private float maxAlpha;
    private int dotWidth;
    private int dotHeight;

    private void scheduleFrame() {
        scheduleSelf(ticker, SystemClock.uptimeMillis() + 16L); // ~60 FPS
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    private boolean running;
    private final Rect dotBounds = new Rect();
    private final FrameTicker ticker = new FrameTicker();
    private int spacing;

    private final class FrameTicker implements Runnable {

        @Override
        public void run() {
            if (!running) return;
            // At 0.15 per tick a full sine cycle takes about 42 ticks, roughly 0.67 s at the 16 ms
            // delay.
            phase += 0.15F;
            invalidateSelf();
            scheduleFrame();
        }
    }

    private static final class Companion {

        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
